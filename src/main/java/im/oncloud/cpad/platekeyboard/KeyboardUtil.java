/*
 * Drives an on-screen keyboard built from an XML key layout and writes each key into one EditText.
 * The initKeyboard methods must run first, and the constructors call them: they store the
 * activity, the edit text, the root content view and the KeyboardView, and load the key layout.
 * showKeyboard closes the system input method, then, after a delay if it had been open, either
 * shows a caller-supplied keyboard container or attaches the inflated default layout at the bottom
 * of the screen. hideKeyboard undoes whichever of these happened. Key events arrive through the
 * OnKeyboardActionListener callbacks and replace the current selection.
 */
package im.oncloud.cpad.platekeyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 用法
 * 0、在Activity的onCreate中调用initKeyboard(this, editText, keyLayoutResId)方法初始化自定义键盘
 * <p>
 * 1、在Activity的dispatchTouchEvent中调用hideKeyboard()方法，隐藏自定键盘
 * 2、在Activity调用onBackPressed方法中调用hideKeyboard()方法，隐藏自定键盘
 * 3、如果需要的话在EditText的onFocusChange中调用showKeyboard()方法显示自定义键盘
 */
public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener {

    private KeyboardView mKeyboardView;         // 键盘视图
    private EditText mEditText;                 // 当前输入框
    private Keyboard mKeyboard;                 // 当前键盘布局
    /**
     * Guards showKeyboardInternal against adding the default layout twice, and lets hideKeyboard
     * tell whether there is anything to hide.
     */
    private boolean isShowing = false;          // 是否显示键盘
    private View mKeyboardLayout;               // 键盘视图的布局容器
    /**
     * When true, showing and hiding attach and detach mKeyboardLayout; when false, they only
     * toggle visibility, since the container is already in the caller's view tree.
     */
    private boolean useDefaultKeyboard = false; // 标记是否使用默认键盘视图

    private Context mContext;                   // 所在的Activity
    private ViewGroup mRootView;                // 根布局
    /**
     * First child of android.R.id.content; if it is a RelativeLayout, the default keyboard is
     * added to it instead of to the root.
     */
    private ViewGroup mContentView;             // 内容布局
    private InputMethodManager imm;             // 系统输入法管理器

    /**
     * Starts at 0, so setKeyboard with the same id, or with 0 before any layout is loaded, builds
     * no new Keyboard.
     */
    private int mLastKeyboardRes;               // 上一次键盘布局

    private ArrayList<String> mInputHistorys = new ArrayList<>(5);

    public KeyboardUtil(Activity pActivity, EditText pEditText, int keyLayoutResId) {
        initKeyboard(pActivity, pEditText, keyLayoutResId);
    }

    /**
     * A supplied KeyboardView that already has a parent makes that parent the container to show
     * and hide; a null view falls back to the inflated default layout.
     */
    public KeyboardUtil(Activity pActivity, EditText pEditText, int keyLayoutResId, KeyboardView pKeyboardView) {
        if (pKeyboardView != null && pKeyboardView.getParent() != null) {
            mKeyboardLayout = (View) pKeyboardView.getParent();
            // 标记为非默认键盘视图
            useDefaultKeyboard = false;
        }
        if (pKeyboardView == null) {
            initKeyboard(pActivity, pEditText, keyLayoutResId);
        } else {
            initKeyboard(pActivity, pEditText, keyLayoutResId, pKeyboardView);
        }
    }

    /**
     * Inflates the bundled keyboard layout, takes its keyboard_view child and marks the default
     * mode before delegating to the four-argument initKeyboard.
     */
    public KeyboardUtil initKeyboard(Activity pActivity, EditText pEditText, int keyLayoutResId) {
        LayoutInflater layoutInflater = (LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mKeyboardLayout = layoutInflater.inflate(R.layout.layout_keyboard, mRootView, false);
        KeyboardView mKeyboardView = (KeyboardView) mKeyboardLayout.findViewById(R.id.keyboard_view);
        // 标记为默认键盘视图
        useDefaultKeyboard = true;
        return initKeyboard(pActivity, pEditText, keyLayoutResId, mKeyboardView);
    }

    /**
     * mContext and mKeyboardView are assigned before setKeyboard because it builds the Keyboard
     * from the context and installs it on the view; imm must be set before showKeyboard runs.
     */
    public KeyboardUtil initKeyboard(Activity pActivity, EditText pEditText, int keyLayoutResId, KeyboardView pKeyboardView) {
        // 获取上下文
        mContext = pActivity;
        // 赋值编辑框
        mEditText = pEditText;
        // 获取根布局
        mRootView = (ViewGroup) pActivity.findViewById(android.R.id.content);
        // 获取内容布局
        mContentView = (ViewGroup) mRootView.getChildAt(0);
        // 获取键盘视图
        mKeyboardView = pKeyboardView;
        // 设置键盘资源
        setKeyboard(keyLayoutResId);
        // 设置键盘视图可用
        mKeyboardView.setEnabled(true);
        // 控制预览开关
        mKeyboardView.setPreviewEnabled(false);
        // 设置按键监听器
        mKeyboardView.setOnKeyboardActionListener(this);
        // 获取系统输入法管理器
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 返回对象本身
        return this;
    }

    /**
     * 设置键盘布局文件
     */
    public KeyboardUtil setKeyboard(int keyLayoutResId) {
        // Rebuilds and installs the Keyboard only when the id differs from the last one loaded, so
        // repeated calls with the same layout do no work.
        if (keyLayoutResId != mLastKeyboardRes) {
            mKeyboard = null;
            mKeyboard = new Keyboard(mContext, keyLayoutResId);
            mKeyboardView.setKeyboard(mKeyboard);
            mLastKeyboardRes = keyLayoutResId;
        }
        return this;
    }

    /**
     * 是否显示键盘
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 显示键盘
     */
    public KeyboardUtil showKeyboard() {
        // hideSoftInputFromWindow returns true when it closed a visible system input method; then
        // showing waits 350 ms, otherwise it is posted with no delay.
        boolean closeInputSoft = imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        // 关闭了系统输入法时延迟显示自定义键盘
        long showKeyboardDelayMills = closeInputSoft ? 350 : 0;
        // Posting on the root view runs showKeyboardInternal later on the UI thread, so the custom
        // keyboard appears after the system one has gone.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboardInternal();
            }
        }, showKeyboardDelayMills);
        return this;
    }

    private void showKeyboardInternal() {

        if (isShowing) return;
        // A caller-supplied container only needs to be made visible; the default layout has to be
        // added to the view tree, bottom-aligned either in a RelativeLayout content view or in the
        // root FrameLayout.
        if (!useDefaultKeyboard) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            //判断根布局类型
            if (mContentView instanceof RelativeLayout) {
                //设置布局参数
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //添加对齐方式
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                //键盘居底显示
                mContentView.addView(mKeyboardLayout, layoutParams);
            } else {
                //设置布局参数
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                //键盘居底显示
                layoutParams.gravity = Gravity.BOTTOM;
                //添加键盘布局
                mRootView.addView(mKeyboardLayout, layoutParams);
            }
        }

        //标记键盘已经显示
        isShowing = true;

        // Returns focus to the edit text so its selection, which onKey and onText read, is
        // current.
        mEditText.requestFocusFromTouch();
    }

    /**
     * 隐藏键盘
     *
     * @return true：键盘已显示并被隐藏; false：键盘未显示
     */
    public boolean hideKeyboard() {
        // The default layout is removed from its parent so the next showKeyboardInternal can add
        // it again; a custom container is only set to GONE.
        if (!useDefaultKeyboard) {
            if (mKeyboardView != null && isShowing()) {
                mKeyboardView.setVisibility(View.GONE);
                mKeyboardLayout.setVisibility(View.GONE);
                isShowing = false;
                return true;
            }
        } else {
            if (mKeyboardLayout != null && mKeyboardLayout.getParent() != null && isShowing) {
                ((ViewGroup) mKeyboardLayout.getParent()).removeView(mKeyboardLayout);
                isShowing = false;
                return true;
            }
        }
        return false;
    }

    public void disableShowSoftInput() {
        // On API 10 and below the input type is set to TYPE_NULL so no system input method opens.
        if (Build.VERSION.SDK_INT <= 10) {
            mEditText.setInputType(InputType.TYPE_NULL);
        } else {
            // Each reflective call is tried on its own, so a missing first method does not stop
            // the second; any exception is ignored.
            try {
                //取得setShowSoftInputOnFocus的方法
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                //设置该方法可访问
                method.setAccessible(true);
                //调用该方法，传入false，表示获得焦点时不弹出系统输入法
                method.invoke(mEditText, false);
            } catch (Exception e) {
                //没有setShowSoftInputOnFocus方法或者没有权限时忽略
            }
            try {
                //取得setSoftInputShownOnFocus的方法，跟上面的逻辑一样
                Method method2 = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                //设置该方法可访问
                method2.setAccessible(true);
                //调用该方法，传入false，表示获得焦点时不弹出系统输入法
                method2.invoke(mEditText, false);
            } catch (Exception e) {
                //没有setSoftInputShownOnFocus方法或者没有权限时忽略
            }
        }
    }

    /**
     * Replaces offset characters starting at start with text; an offset of 0 is a plain insert.
     * Every inserted string is also appended to mInputHistorys.
     */
    private void insertText(CharSequence text, int start, int offset) {
        Editable editable = mEditText.getEditableText();
        editable.replace(start, start + offset, text);
        // 记录已经录入过的文字
        mInputHistorys.add(text.toString());
    }

    /**
     * The arguments go to Editable.delete as start and end: with "abcd", deleteText(2, 3) leaves
     * "abd". Nothing happens on a null or empty editable or a negative start.
     */
    private void deleteText(int pLength, int pIndex) {
        Editable editable = mEditText.getEditableText();
        if (!(editable == null || editable.length() <= 0 || pLength <= -1)) {
            editable.delete(pLength, pIndex);
        }
    }

    // ==============================================================================================
    // === 实现接口的方法
    // ==============================================================================================

    private boolean onKeyProcessing = false;

    /**
     * The onKeyProcessing flag drops any onKey call that arrives while a previous one is still
     * running, for example one triggered from inside onEditorAction.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (onKeyProcessing) {
            return;
        }
        onKeyProcessing = true;

        // 记录当前光标起始位置
        int mStart = mEditText.getSelectionStart();
        // 记录当前光标结束位置
        int mEnd = mEditText.getSelectionEnd();

        switch (primaryCode) {
            // 不处理的按键
            case Integer.MIN_VALUE:
            // These codes are ignored and change no text.
            case -6:
            case Keyboard.KEYCODE_MODE_CHANGE:
                break;
            // 完成
            case Keyboard.KEYCODE_DONE:
                // Hides the keyboard first, then passes the key code to the EditText's editor
                // action handler.
                hideKeyboard();
                mEditText.onEditorAction(primaryCode);
                break;
            // 收起键盘
            case -3:
                hideKeyboard();
                mEditText.onEditorAction(primaryCode);
                break;
            // 回退
            case Keyboard.KEYCODE_DELETE:
                // Backspace is only passed to onEditorAction; no characters are removed here.
                mEditText.onEditorAction(primaryCode);
                break;
            // 正常输入
            default:
                // Each positive code is written as one char. With text "abc", no selection appends
                // at the end; a range 1..3 with key 'x' gives "ax"; a cursor at 2 gives "abxc".
                if (primaryCode > 0) {
                    if (mStart < 0) {
                        insertText(String.valueOf((char) primaryCode), mEditText.getText().length(), 0);
                    } else if (mEnd > mStart) {
                        insertText(String.valueOf((char) primaryCode), mStart, mEnd - mStart);
                    } else {
                        insertText(String.valueOf((char) primaryCode), mEnd, 0);
                    }
                }
        }

        // Cleared after every branch so the next key is handled.
        onKeyProcessing = false;
    }

    /**
     * Places the whole string exactly as onKey places one char, but with no re-entry guard and no
     * key-code filtering.
     */
    @Override
    public void onText(CharSequence text) {
        int mStart = mEditText.getSelectionStart();
        int mEnd = mEditText.getSelectionEnd();
        if (mStart < 0) {
            insertText(text, mEditText.getText().length(), 0);
        } else if (mEnd > mStart) {
            insertText(text, mStart, mEnd - mStart);
        } else {
            insertText(text, mEnd, 0);
        }
    }

    /**
     * Swipes, press and release are not handled; only onKey and onText change the text.
     */
    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }
}
