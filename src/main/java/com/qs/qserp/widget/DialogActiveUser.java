/*
 * Modal dialog that collects a verification code and limits requests for a new code to one per 60
 * seconds, using a timestamp kept in default SharedPreferences under last_request_verifycode. The
 * send button asks the listener's onRequestCode for a code, and the caller reports back through
 * requestCodeResult, which either re-enables the button or saves the time and starts a countdown.
 * A java.util.Timer ticks once a second on its own thread and posts each remaining second to a
 * Handler that shows it on the button and re-enables the button at zero. dismiss is ignored until
 * shutdown is set, so the dialog stays open until the listener accepts the code or the user
 * cancels.
 */
package com.qs.qserp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.qs.qserp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ClassName:DialogActiveUser
 */
public class DialogActiveUser extends AlertDialog{

    private Button btnSend;
    private EditText etCode;
    private Timer requestCodeTimer;
    private OnDialogCompleteListener onDialogCompleteListener;
    private InputMethodManager imm;
    /**
     * Created with the looper of the thread that constructs the dialog, so the Timer thread's
     * messages update the button on that thread.
     */
    private UpdateRequestHandler requestHandler = new UpdateRequestHandler();
    /**
     * Gate for dismiss; only shutdown and cancel set it.
     */
    private boolean shutdown = false;

    /**
     * Precondition: show has already run, since startTimer and showKeyboard use etCode and
     * btnSend. On success the saved time lets a later send click within 60 s resume the countdown
     * instead of asking again.
     */
    public void requestCodeResult(boolean isSuccess) {
        if (!isSuccess) {
            enableRequestCode();
            return;
        }
        // 记录请求时间
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putLong("last_request_verifycode", System.currentTimeMillis());
        editor.apply();
        // 启动倒计时
        startTimer();
        showKeyboard(etCode);
    }

    protected void showKeyboard(View editText) {
        getImm().showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
    /**
     * Looked up once and cached for later showKeyboard calls.
     */
    private InputMethodManager getImm() {
        if (imm == null) {
            imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    /**
     * Zero makes RequestCodeTimerTask keep its default of 60 seconds.
     */
    public void startTimer() {
        startTimer(0);
    }

    public void startTimer(int customSecond) {
        etCode.requestFocus();
        // A new Timer is made on each call, because a Timer cancelled in enableRequestCode cannot
        // schedule again.
        requestCodeTimer = new Timer();
        // Delay 0 shows the starting count at once, then one lower every 1000 ms.
        requestCodeTimer.scheduleAtFixedRate(new RequestCodeTimerTask(customSecond), 0, 1000);
    }

    /**
     * Stops the countdown thread and restores the send label; this is also the path taken when a
     * request fails.
     */
    public void enableRequestCode() {
        if (requestCodeTimer != null) {
            requestCodeTimer.cancel();
        }
        btnSend.setText("获取验证码");
        btnSend.setEnabled(true);
    }

    public DialogActiveUser(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Not cancelable, so the back key and outside touches do not close it; only the buttons
        // do.
        setCancelable(false);
        setTitle("手机号验证");
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        // AlertDialog dismisses after this click, but the dismiss override ignores that unless
        // shutdown was called, so returning false from onComplete keeps the dialog open for
        // another try.
        setButton(DialogInterface.BUTTON_POSITIVE, "提交", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (DialogActiveUser.this.onDialogCompleteListener != null) {
                    if (DialogActiveUser.this.onDialogCompleteListener.onComplete(DialogActiveUser.this, etCode.getText().toString())) {
                        shutdown();
                    }
                } else {
                    shutdown();
                }
            }
        });

        setView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_active_user, null));
        // Views are looked up only after super.show, once the inflated layout is attached; before
        // that btnSend and etCode are null.
        super.show();

        btnSend = (Button) findViewById(R.id.btn_send);
        etCode = (EditText) findViewById(R.id.et_code);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second click cannot start another request or timer while
                // this one is decided.
                btnSend.setEnabled(false);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                long lastRequestTime = preferences.getLong("last_request_verifycode",0);
                // Milliseconds since the last successful request; the default of 0 makes the gap
                // huge, so a first request always passes.
                long abscond = (System.currentTimeMillis() - lastRequestTime);
                // 判断上一次请求时间 避免频繁请求
                if (abscond > 1000 * 60 && DialogActiveUser.this.onDialogCompleteListener != null) {
                    // More than 60 s have passed: ask the listener for a code, and the button
                    // stays disabled until requestCodeResult answers.
                    DialogActiveUser.this.onDialogCompleteListener.onRequestCode(DialogActiveUser.this);
                } else if (abscond < 1000 * 60) {    // 小于60s 直接开启计时器
                    // Resumes the countdown with the seconds left, e.g. 25 000 ms elapsed gives 60
                    // - 25 = 35 seconds.
                    startTimer(60 - (int) (abscond / 1000));
                } else {                            // 否则恢复按钮
                    // Reached when exactly 60 000 ms have elapsed, or when no listener is set.
                    btnSend.setEnabled(true);
                }
            }
        });
    }

    public void shutdown() {
        shutdown = true;
        dismiss();
    }

    /**
     * Closes only after shutdown or cancel has set the flag, and then also cancels any running
     * countdown.
     */
    @Deprecated
    @Override
    public void dismiss() {
        if (!shutdown) {
            return;
        }
        if (requestCodeTimer != null) {
            requestCodeTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * Sets the flag first so the dismiss that cancel leads to is not blocked; the listener hears
     * onCancle before the dialog closes.
     */
    @Override
    public void cancel() {
        shutdown = true;
        if (onDialogCompleteListener != null) {
            onDialogCompleteListener.onCancle(this);
        }
        super.cancel();
    }

    public void setOnDialogCompleteListener(OnDialogCompleteListener onDialogCompleteListener) {
        this.onDialogCompleteListener = onDialogCompleteListener;
    }

    /**
     * onComplete returns whether the entered code is accepted; true closes the dialog.
     */
    public static interface OnDialogCompleteListener {

        /**
         * 请求验证码
         */
        public void onRequestCode(DialogActiveUser dialog);

        /**
         * 点击确定按钮
         */
        public boolean onComplete(DialogActiveUser dialog, String code);

        /**
         * 点击取消按钮
         */
        public void onCancle(DialogActiveUser dialog);
    }

    /**
     * 监听请求时间
     */
    private class UpdateRequestHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // msg.what carries the remaining seconds, e.g. 35, 34 and so on down to 0.
            btnSend.setText("" + msg.what);
            // At 0 the timer is cancelled and the button shows the request label again, so a 35 s
            // countdown sends 36 messages.
            if (msg.what < 1) {
                enableRequestCode();
            }
        }
    }

    /**
     * 验证码时间
     */
    private class RequestCodeTimerTask extends TimerTask {
        int second = 60;

        public RequestCodeTimerTask(int second) {
            // Zero or negative values keep the 60-second default.
            if (second > 0){
                this.second = second;
            }
        }

        @Override
        public void run() {
            // Posts the current value and then decrements it, so the first message equals the
            // starting count.
            requestHandler.sendEmptyMessage(second--);
        }
    }
}
