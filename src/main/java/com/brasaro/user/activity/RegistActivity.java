/*
 * Runs phone-number sign-up in four steps: a server check of the number, an SMS verification code
 * through SMSSDK, account creation, and an immediate Easemob chat login. The code button calls
 * RegistDataModel.getTelCheck, and its RegistTelDataEvent reply starts the countdown and asks
 * SMSSDK to send a code. The commit button submits the code to SMSSDK, whose result reaches the
 * views through handler. A successful submit calls RegistDataModel.getRegist, whose
 * RegistDataEvent reply logs into chat and finishes the activity. The field type carries the
 * phone-check result to the commit click, and afterViews must register both bus handlers and eh
 * before any click; onDestroy unregisters eh.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.datamodel.RegistDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.ImLoginEvent;
import com.brasaro.user.event.RegistDataEvent;
import com.brasaro.user.event.RegistTelDataEvent;
import com.brasaro.user.util.Constants;
import com.brasaro.user.util.DialogUtil;
import com.brasaro.user.util.Utils;
import com.brasaro.user.util.WaitDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_regist)
public class RegistActivity extends ToolBarBaseActivity {

	@ViewById(R.id.regist_tel)
	protected EditText regist_tel;

	@ViewById(R.id.regist_code)
	protected EditText regist_code;

	@ViewById(R.id.regist_password)
	protected EditText regist_password;

	@ViewById(R.id.regist_code_button)
	protected TextView regist_code_button;

	@ViewById(R.id.regist_commit_button)
	protected Button regist_commit_button;

	@ViewById(R.id.fuwu_text)
	protected TextView fuwu_text;

	@ViewById(R.id.check_fuwu)
	public CheckBox check_fuwu;

	// 展示密码
	@ViewById(R.id.show_pwd_cb)
	public CheckBox show_pwd_cb;

	/**
	 * Holds 0 at start and after a passed phone check, and 1 after the server rejects the number.
	 * While it is 1 the commit click refuses to go on; the next passed check sets it back to 0.
	 */
	protected int type = 0;

	/**
	 * Chat credentials taken from the registration reply. They are kept as fields so the
	 * asynchronous login callback can hand them to the application object.
	 */
	protected String im_name = "";
	protected String im_psw = "";

	/**
	 * 短信
	 */
	EventHandler eh = null;

	@AfterViews
	public void afterViews() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.regist_toolbar);
		toolbar.setTitle("用户注册");
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));

		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});



		// The agreement box starts ticked, so the commit click's agreement check passes unless the
		// user unticks it.
		check_fuwu.setChecked(true);
		show_pwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Plain TYPE_CLASS_TEXT shows the characters; adding the password variation masks
				// them again.
				if (isChecked) {
					// 显示为普通文本
					regist_password.setInputType(InputType.TYPE_CLASS_TEXT);

				} else {
					// 显示为隐藏密码
					regist_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				}
			}
		});
		
		// The code button stays unclickable until the phone field reaches 11 characters.
		regist_code_button.setClickable(false);
		regist_tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button reads 获取验证码 only when no countdown is running, because showtime
				// replaces the label and restores it in onFinish. Typing during a countdown
				// therefore changes nothing. Example: at 10 characters the button goes grey and
				// unclickable, and at 11 it turns order_btn and clickable. Longer input matches
				// neither branch and keeps the previous state.
				if (s.length() < 11 && regist_code_button.getText().toString().equals("获取验证码")) {
					regist_code_button.setTextColor(getResources().getColor(R.color.hui));
					regist_code_button.setClickable(false);
				} else if (s.length() == 11 && regist_code_button.getText().toString().equals("获取验证码")) {

					regist_code_button.setTextColor(getResources().getColor(R.color.order_btn));
					regist_code_button.setClickable(true);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// 注册总线
		EventCenter.bindContainerAndHandler(this, registDomainEventHandler).tryToRegisterIfNot();

		/**
		 * 短信
		 */
		// 生成handler
		eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// The event, result and data are packed into a Message so that handler, which was
				// built with the activity, touches the views on its looper.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// 注册一个事件回调监听
		SMSSDK.registerEventHandler(eh);

		// 总线校验
		EventCenter.bindContainerAndHandler(this, MTelDomainEventHandler).tryToRegisterIfNot();

	}

	/**
	 * 用户注册
	 */
	private BmSimpleEventHandler registDomainEventHandler = new BmSimpleEventHandler() {

		// Handles the reply to RegistDataModel.getRegist, comparing meta.code as the string "200".
		// On success it reads user.bamaso_id and imima as chat credentials and logs in. Any other
		// code re-enables the commit button that the commit click greyed out.
		public void onEvent(RegistDataEvent dataevent) {

			WaitDialogUtil.showDialog(RegistActivity.this);
			Toast.makeText(RegistActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
			if (dataevent.data.optJson("meta").optString("code").equals("200")) {

				// 修改标志为1
				SharedPreferences setting = getSharedPreferences("tellcode", MODE_PRIVATE);
				// Writes "1" under the key telcode in the tellcode preferences file; commit()
				// writes synchronously.
				setting.edit().putString("telcode", "1").commit();

				// 注册成功，获得id和IM的密码，直接登录
				im_name = dataevent.data.optJson("data").optJson("user").optString("bamaso_id");
				im_psw = dataevent.data.optJson("data").optJson("user").optString("imima");
				// 注册成功之后IM登录
				EMChatManager.getInstance().login(im_name, im_psw, new EMCallBack() {

					@Override
					public void onSuccess() {

						// The application object keeps the credentials only after the chat server
						// has accepted them.
						BrasaroApplication.getInstance().setUserName(im_name);
						BrasaroApplication.getInstance().setImPassword(im_psw);

						// If loading local groups or conversations throws, the session is logged
						// out and the activity closes without posting ImLoginEvent. The return
						// skips the nick update and the rest of the success path.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和会话
							// ** manually load all local groups and
							// conversations in case we are auto login
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();

						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									DemoHXSDKHelper.getInstance().logout(true, null);
									Toast.makeText(getApplicationContext(), R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
									WaitDialogUtil.dissMiss();
									finish();
								}
							});
							return;
						}
						// The nick is trimmed before it is sent; a false result is only logged and
						// does not stop the flow.
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(BrasaroApplication.currentUserNick.trim());
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}

						// 通知系统，IM登录
						EventCenter.getInstance().post(new ImLoginEvent());

						// The wait dialog is dismissed only after ImLoginEvent is posted, then the
						// activity closes.
						WaitDialogUtil.dissMiss();

						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// A failed chat login also closes the activity; the view work is moved
						// onto the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								WaitDialogUtil.dissMiss();
								finish();
							}
						});
					}
				});

			} else {
				// Restores the commit button's clickable state and normal background after the
				// server rejects the registration.
				regist_commit_button.setClickable(true);
				regist_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));
				WaitDialogUtil.dissMiss();
				Toast.makeText(RegistActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();

			}
		}
	};

	@Click({ R.id.fuwu_text })
	public void fuwu_text(View v) {
		// Opens WebViewActivity_ with flag "1" and the Constants.GET_FUWU address.
		Intent intent = new Intent(this, WebViewActivity_.class);
		intent.putExtra("flag", "1");
		intent.putExtra("url", Constants.GET_FUWU);	
		startActivity(intent);
	}
	
	/**
	 * 按钮点击
	 * 
	 * @param v
	 */
	@Click({ R.id.regist_code_button, R.id.regist_commit_button })
	public void click(View v) {
		// For the code button the number must be non-empty, exactly 11 characters and accepted by
		// Utils.isMobileNO before the server check runs. That check answers through
		// MTelDomainEventHandler.
		switch (v.getId()) {
		// 获取验证码
		case R.id.regist_code_button:

			// 验证手机号
			if (regist_tel.length() == 0) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (regist_tel.getText().length() != 11) {
				Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();
			} else if (Utils.isMobileNO(regist_tel.getText().toString())) {
				// 手机号验证成功
				RegistDataModel.getTelCheck(regist_tel.getText().toString());

			} else {
				Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();
			}
			break;
		// 注册
		case R.id.regist_commit_button:

			// 验证手机号
			if (regist_tel.length() == 0) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (regist_tel.getText().length() != 11) {
				Toast.makeText(this, "输入的手机号错误", Toast.LENGTH_SHORT).show();

			} else if (type == 0) {

				// The checks run in this order: code present, password length 8 to 16 inclusive,
				// agreement ticked. Example: a 7-character password is refused and a 16-character
				// one passes.
				if (regist_code.getText().toString().equals("")) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					if (regist_password.getText().length() < 8 
							|| regist_password.getText().length() > 16) {
						Toast.makeText(this, "密码位数8~16位", Toast.LENGTH_SHORT).show();
					} else {

						if (check_fuwu.isChecked()) {
							// Greys out and disables commit until the SMSSDK result or the
							// registration reply re-enables it, so a double tap cannot submit
							// twice.
							regist_commit_button.setClickable(false);
							regist_commit_button
									.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hui_shape));
							// The result comes back through eh and handler as
							// EVENT_SUBMIT_VERIFICATION_CODE.
							SMSSDK.submitVerificationCode("86", regist_tel.getText().toString(),
									regist_code.getText().toString());
						} else {
							Toast.makeText(this, "请勾选爸妈搜用户服务协议", Toast.LENGTH_SHORT).show();
						}

					}

				}
			} else {

				// Reached when type is 1, that is, the last phone check failed.
				Toast.makeText(this, "该手机号已注册或手机号错误", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	private BmSimpleEventHandler MTelDomainEventHandler = new BmSimpleEventHandler() {

		// Here meta.code is read as an int, unlike the string comparison in the registration
		// handler. A message containing 已注册 opens the login prompt; any other failure is toasted.
		// Only a 200 reply starts the countdown and asks SMSSDK to send the code.
		public void onEvent(RegistTelDataEvent dataevent) {

			if (dataevent.data.optJson("meta").optInt("code") != 200) {

				regist_commit_button.setClickable(true);
				regist_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));

				if (dataevent.data.optJson("meta").optString("message").contains("已注册")) {
					showDialog();
				} else {
					Toast.makeText(RegistActivity.this, dataevent.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
				}
				type = 1;
			} else {

				showtime();
				type = 0;
				// 发送验证码
				SMSSDK.getVerificationCode("86", regist_tel.getText().toString());

			}

		}
	};

	private void showtime() {

		// The timer runs for 60 s and ticks every 1 s, holding the button disabled with the
		// remaining time in its label.
		CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

			// 每一秒的时候
			@Override
			public void onTick(long millisUntilFinished) {
				regist_code_button.setText("重新发送(" + Utils.formatDuring(millisUntilFinished) + ")");
				regist_code_button.setTextColor(getResources().getColor(R.color.font_333));
				regist_code_button.setClickable(false);

			}

			// 时间完成的时候
			@Override
			public void onFinish() {

				regist_code_button.setText("获取验证码");

				// The button state is rechecked against the current number. Example: if the user
				// cut the number to 10 digits during the countdown, the button comes back grey and
				// unclickable.
				if (regist_tel.getText().length() == 11) {

					regist_code_button.setTextColor(getResources().getColor(R.color.order_btn));
					regist_code_button.setClickable(true);
				} else {
					regist_code_button.setTextColor(getResources().getColor(R.color.hui));
					regist_code_button.setClickable(false);
				}

			}
		};
		timer.start();
	}

	/**
	 * 短信
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 提交验证码成功
					RegistDataModel.getRegist(regist_tel.getText().toString(), regist_password.getText().toString());

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送,有效期5分钟", Toast.LENGTH_SHORT).show();
				}

			} else {
				// A failure's data is treated as a Throwable whose message is JSON. A non-empty
				// detail field re-enables commit, reports a wrong code and returns. Any cast or
				// parse exception is logged through SMSLog and falls through to the network-error
				// text.
				int resId = 0;
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
					if (!TextUtils.isEmpty(des)) {
						regist_commit_button.setClickable(true);
						regist_commit_button
								.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));
						Toast.makeText(RegistActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					SMSLog.getInstance().w(e);
				}

				// The string resource is looked up by name. If it is not found (resId 0), no
				// message is shown and the commit button stays disabled.
				resId = com.mob.tools.utils.R.getStringRes(RegistActivity.this, "smssdk_network_error");
				if (resId > 0) {
					regist_commit_button.setClickable(true);
					regist_commit_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_login_shape));
					Toast.makeText(RegistActivity.this, resId, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 提示登录
	 */
	protected void showDialog() {
		// Choosing 直接登录 opens LoginActivity_ and closes this screen. Cancel does nothing, so type
		// stays 1 until a new check of an edited number passes.
		DialogUtil.getTipsDialog(RegistActivity.this, "该手机号已注册", "直接登录", "修改号码",
				new DialogUtil.OnClickButtonListener() {

					@Override
					public void ok(Bundle bundle) {

						Intent intent = new Intent(RegistActivity.this, LoginActivity_.class);
						startActivity(intent);
						finish();

					}

					@Override
					public void cancel() {

					}
				}).show();

	}

	// 注销短信回调接口
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregisters the same eh instance that afterViews registered.
		SMSSDK.unregisterEventHandler(eh);
	}

}
