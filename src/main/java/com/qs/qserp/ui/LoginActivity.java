/*
 * Runs the login screen: it fills the form from the saved credentials, checks it, asks the bound
 * service to log in, and then waits for connection-state broadcasts to learn the result. When the
 * state is "authenticated", it asks the server for the init items over RPC. Depending on their
 * block flag, it either shows the activation dialog or starts the main screen. A 40-second timeout
 * runnable is posted on the application handler when the login request is handed to the service,
 * and any state broadcast removes it. showProgress swaps the form and the progress view at each
 * step.
 */
package com.qs.qserp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlalin.domain.ERPInititems;
import com.orhanobut.logger.Logger;
import com.qs.qserp.AppApplication;
import com.qs.qserp.AppService;
import com.qs.qserp.R;
import com.qs.qserp.Utils.Constant;
import com.qs.qserp.Utils.Misc;
import com.qs.qserp.Utils.ServiceHelper;
import com.qs.qserp.Utils.Utils;
import com.qs.qserp.callback.SmackRPCCallback;
import com.qs.qserp.model.vd.RPCResponse;
import com.qs.qserp.widget.DialogActiveUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录.
 */
public class LoginActivity extends BaseServiceActivity {

	// UI references.
	private AutoCompleteTextView mEmailView;
	private EditText mPasswordView;
	private View mProgressView;
	private View mLoginFormView;
	/**
	 * tvErrorinfo is hidden again at every attempt; tvProgressInfo shows the text of the current
	 * login step.
	 */
	private TextView tvErrorinfo, tvProgressInfo;
	/**
	 * Values loaded from AppApplication in onCreate, used by onServiceConnected to decide on an
	 * automatic login; attemptLogin reads the text fields instead, and its local password shadows
	 * this one.
	 */
	private String username, password;
	/**
	 * Set from the "logout" intent extra; when true the saved password is cleared and the
	 * automatic login is skipped.
	 */
	private boolean isLogout = false;

	/**
	 * On the user field this only moves focus and returns false, so default handling still runs;
	 * on the password field, or for an IME_NULL action from any view, it submits and consumes the
	 * event.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int id, KeyEvent event) {
			if (v.getId() == R.id.email) {
				mPasswordView.requestFocus();
			} else if (v.getId() == R.id.password || id == EditorInfo.IME_NULL) {
				attemptLogin();
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 加载登录信息
		mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
		tvErrorinfo = (TextView) findViewById(R.id.tv_errorinfo);
		mEmailView.setOnEditorActionListener(editorActionListener);
		tvProgressInfo = (TextView) findViewById(R.id.tv_progress_info);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(editorActionListener);

		Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mProgressView = findViewById(R.id.login_progress);

		// 填写登录界面
		username = AppApplication.getUserName();
		password = AppApplication.getPassword();

		mEmailView.setText(username);
		mPasswordView.setText(password);

		// After a logout the stored password and this field are emptied, so the check in
		// onServiceConnected cannot start an automatic login.
		isLogout = getIntent().getBooleanExtra("logout", false);
		if (isLogout) {
			AppApplication.setPassword("");
			password = "";
		}

		// State changes from the service arrive through this action and are handled in
		// onReceiveBroadcast.
		registReceiver("ACTION_SMACK_STATE");
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// The automatic login waits for the service connection, because attemptLogin passes
		// mService to ServiceHelper.loginServer.
		if (!isLogout && !TextUtils.isEmpty(username)&& !TextUtils.isEmpty(password)) {
			attemptLogin();
		} else {
			mEmailView.requestFocus();
		}
	}

	/**
	 * Restores the form if no connection-state broadcast arrives within the delay posted in
	 * attemptLogin; each such broadcast removes it first.
	 */
	private Runnable timeoutRun = new Runnable() {
		@Override
		public void run() {
			Misc.toast("连接超时");
			showProgress(false);
		}
	};

	/**
	 * Attempts to sign in the account specified by the login form. If there are form errors (invalid email,
	 * missing fields, etc.), the errors are presented and no actual login attempt is made.
	 */
	private void attemptLogin() {
		// Reset errors.
		tvErrorinfo.setVisibility(View.GONE);
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String user = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(user)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
			cancel = true;
		} else if (!isEmailValid(user)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			focusView = mEmailView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner and start the login through the service.
			showProgress(true);
			// True only means the request was handed to the service; the outcome arrives later as
			// an ACTION_SMACK_STATE broadcast.
			if (ServiceHelper.loginServer(mService, user, password)) {
				// 40 * 1000 = 40000 ms before timeoutRun fires.
				AppApplication.getAppHandler().postDelayed(timeoutRun, 40 * 1000);
			} else {
				Misc.toast("程序服务未启动");
				// On false the form is restored at once, with no timeout posted.
				loginResult(false);
			}
		}
	}

	/**
	 * 登录结果的处理
	 */
	private void loginResult(boolean result) {
		// On success the typed credentials are saved before the init request, so they are stored
		// even if initialisation then fails.
		if (result) {
			tvProgressInfo.setText(getString(R.string.progress_logined_init));

			// 记录此次登录的用户名和密码
			AppApplication.setUserName(mEmailView.getText().toString());
			AppApplication.setPassword(mPasswordView.getText().toString());

			// The callback treats an empty message as a timeout, and an unparsable response, a
			// negative result or unparsable data as failure; if the message cannot be sent at all,
			// the session is logged out here.
			if (!ServiceHelper.sendRpcMessage(mService, "get-inititems", "", new SmackRPCCallback() {
				@Override
				public void proccessMessage(String message) {
					boolean initResult = true;
					if (TextUtils.isEmpty(message)) {
						Misc.toast(getString(R.string.request_server_timeout));
						initResult = false;
					} else {
						RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
						if (response == null) {
							Misc.toast("服务器返回数据错误");
							initResult = false;
						} else if (response.getResult() < 0) {
							Misc.toast(response.getMessage());
							initResult = false;
						} else {
							// 解析数据
							ERPInititems data = Utils.jsonToObj(response.getData(), ERPInititems.class);
							if (data != null) {
								// These globals are what MainActivity later reads;
								// AppService.sInititem is only assigned when the data parsed.
								Constant.COMPANY_ID = String.valueOf(data.getCompanyid());
								AppService.sInititem = data;
								Misc.toast("登录成功");
							} else {
								initResult = false;
								Misc.toast("初始化数据错误");
							}
						}
					}
					if (initResult) {
						// A block value of 0 sends the user through activation first; any other
						// value goes straight to the main screen.
						if (AppService.sInititem.getBlock() == 0) {
							showActiveUser();
						} else {
							startMain();
						}
					} else {
						// 初始化错误，服务端返回
						ServiceHelper.logoutServer(mService);
						mPasswordView.requestFocus();
						showProgress(false);
					}
				}
			})) {
				Misc.toast("后台服务异常");
				showProgress(false);
				ServiceHelper.logoutServer(mService);
			}
		} else {
			// 登录错误
			showProgress(false);
			mPasswordView.requestFocus();
		}
	}

	@Override
	protected void onReceiveBroadcast(Intent intent) {
		// Every state except 1 ends in loginResult; 2 continues to initialisation, and 3, 6, -1
		// and any other code restore the form.
		if (intent.getAction().equals("ACTION_SMACK_STATE")) {

			AppApplication.getAppHandler().removeCallbacks(timeoutRun);

			// A missing extra reads as 0 and falls to the default branch.
			final int result = intent.getIntExtra("BUNDLE_CONNECTION_STATE", 0);
			switch (result) {
			case 1: // 已连接
				Logger.d("XMPP connected");
				tvProgressInfo.setText(getString(R.string.progress_connected_login));
				break;
			case 2: // 已认证
				loginResult(true);
				break;
			case 6: // 已断开
				Logger.d("XMPP disconnected");
				loginResult(false);
				break;
			case -1: // 连接失败
				Misc.toast("服务器连接失败");
				loginResult(false);
				break;
			case 3: // 用户名或密码错误
				loginResult(false);
				// The error is set after loginResult(false) has restored the form and focused the
				// password field.
				mPasswordView.setError(getString(R.string.error_incorrect_password));
				break;
			default:
				Misc.toast("服务器连接出错");
				loginResult(false);
				break;
			}
		}
	}

	/**
	 * Both checks only require more than one character; the user name is not checked for any
	 * address format.
	 */
	private boolean isEmailValid(String email) {
		return email.length() > 1;
	}

	private boolean isPasswordValid(String password) {
		return password.length() > 1;
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress(final boolean show) {
		// Showing hides the keyboard and resets the step text; hiding brings the keyboard back on
		// the user field.
		if (show) {
			hideKeyboard(mEmailView);
			tvProgressInfo.setText(getString(R.string.progress_connecting));
		} else {
			showKeyboard(mEmailView);
		}
		// HONEYCOMB_MR2 is API level 13; below it the views are switched without animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
			// for very easy animations. If available, use these APIs to fade-in
			// the progress spinner.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Visibility is set both before the fade and again when it ends.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 初始化完成
	 */
	private void startMain() {
		// Starts AppService, opens MainActivity and finishes this activity, so Back from the main
		// screen does not return here.
		showProgress(false);
		tvProgressInfo.setText(getString(R.string.progress_inited));
		// 开始启动其它服务
		startService(AppService.SERVICE_INTENT);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * 激活用户
	 */
	private void showActiveUser() {

		// The dialog drives activation through three callbacks: onRequestCode asks the server to
		// send a code, onCancle logs out and restores the form, and onComplete submits the entered
		// code.
		tvProgressInfo.setText(getString(R.string.progress_inited_active));
		final DialogActiveUser dialog = new DialogActiveUser(this);
		dialog.setOnDialogCompleteListener(new DialogActiveUser.OnDialogCompleteListener() {
			@Override
			public void onRequestCode(final DialogActiveUser dialog) {
				Misc.ProgressDialog(LoginActivity.this, getString(R.string.progress_msg_loading));
				// A successful send leaves the progress dialog open until the callback closes it;
				// a failed send closes it and cancels as if the user had.
				if (ServiceHelper.sendRpcMessage(mService, "request_active_code", "", new SmackRPCCallback() {
					@Override
					public void proccessMessage(String message) {
						boolean result = true;
						if (TextUtils.isEmpty(message)) {
							Misc.toast(getString(R.string.request_server_timeout));
							result = false;
						} else {
							RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
							if (response == null) {
								Misc.toast("服务器返回数据错误");
								result = false;
							} else {
								// The server message is shown for both outcomes; only a negative
								// result counts as failure for requestCodeResult.
								Misc.toast(response.getMessage());
								if (response.getResult() < 0) {
									result = false;
								}
							}
						}
						dialog.requestCodeResult(result);
						Misc.closePDialog();
					}
				})) {
				} else {
					Misc.closePDialog();
					Misc.toast("后台服务异常");
					onCancle(dialog);
				}
			}

			@Override
			public void onCancle(DialogActiveUser dialog) {
				ServiceHelper.logoutServer(mService);
				mPasswordView.requestFocus();
				showProgress(false);
			}

			@Override
			public boolean onComplete(final DialogActiveUser dialog, String inputCode) {
				// An empty code is rejected before any request is sent.
				if (TextUtils.isEmpty(inputCode)) {
					Misc.toast("请填写验证码");
					return false;
				}
				Misc.ProgressDialog(LoginActivity.this, getString(R.string.progress_msg_saving));
				// The RPC takes a single "code" parameter.
				Map<String, String> params = new HashMap<>(1);
				params.put("code", inputCode);
				if (ServiceHelper.sendRpcMessage(mService, "active_user", params, new SmackRPCCallback() {
					@Override
					public void proccessMessage(String message) {
						boolean result = true;
						if (TextUtils.isEmpty(message)) {
							Misc.toast(getString(R.string.request_server_timeout));
							result = false;
						} else {
							RPCResponse response = Utils.jsonToObj(message, RPCResponse.class);
							if (response == null) {
								Misc.toast("服务器返回数据错误");
								result = false;
							} else {
								Misc.toast(response.getMessage());
								if (response.getResult() < 0) {
									result = false;
								}
							}
						}
						// Only a successful activation leaves the screen; on failure the dialog
						// stays open so another code can be entered.
						if (result) {
							startMain();
							dialog.shutdown();
						}
						Misc.closePDialog();
					}
				})) {
				} else {
					Misc.closePDialog();
					Misc.toast("后台服务异常");
					onCancle(dialog);
				}
				// Returns false on every path; on success the dialog is closed by shutdown in the
				// RPC callback instead.
				return false;
			}
		});
		dialog.show();
	}
}
