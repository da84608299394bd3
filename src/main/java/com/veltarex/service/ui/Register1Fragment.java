/*
 * Second registration step: sends a verification code to the address from the previous step and
 * checks the code the user types. Requesting a code goes through MyGsonCallBack_G, which stores
 * the returned session id, marks the code as sent and starts a countdown on the handler that keeps
 * the get-code button disabled. The handler counts down the seconds carried in msg.what, one per
 * second. Next is enabled only after a code was sent and while the code field is non-empty. Its
 * tap verifies the code via MyGsonCallBack_N, which then opens Register2Fragment or, for
 * third-party login, RegisterOkFragment.
 */
package com.veltarex.service.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.analytics.PageStatistics;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._random.UPRandom;
import com.veltarex.service.ui.views.BaseViewItemTip;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.ssdk.tpl.ThirdPartyLoginBean;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;

public class Register1Fragment extends AbsBaseFragment {

	private TextView					getCodeButton, nextButton;
	private EditText					verifyCodeEdit;
	private String						verifyCode;
	private String						address;
	private Handler						handler;
	/**
	 * Filled from the code-send response and sent back with the verification request; empty until
	 * a code has been requested.
	 */
	private String						sessionId = "";
	/**
	 * Gates the next button together with a non-empty code; set only by the code-send callback.
	 */
	private boolean						codeSent  = false;

	private boolean isForThirdPartyLogin = false;
	private ThirdPartyLoginBean thirdPartyLogin;

	@Override
	public void onResume() {
		super.onResume();
		PageStatistics.onPageResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageStatistics.onPagePause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Each message's what is the seconds left; the handler reschedules itself until it reaches
		// zero, then re-enables the get-code button.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what 为倒计时剩余秒数
				if (msg.what == 0) {
					if (getCodeButton != null) {
						getCodeButton.setClickable(true);
						getCodeButton.setEnabled(true);
						getCodeButton.setText("重新获取");
					}
				} else {
					// Without a button the countdown is not rescheduled and simply ends.
					if (getCodeButton != null) {
						// The post-decrement shows the current count and passes one less onward:
						// 120 is shown on the button and 119 is scheduled a second later, so after
						// 120 ticks the message with 0 re-enables the button.
						getCodeButton.setText((msg.what--) + "s后重新获取");
						this.sendEmptyMessageDelayed(msg.what, 1000);
					}
				}
			};
		};
		if (args != null) {
			address = args.getString("address");
			isForThirdPartyLogin = args.getBoolean("IS_FOR_THIRD_PART_LOGIN");
			if (args.containsKey("tplinfo")) {
				thirdPartyLogin = (ThirdPartyLoginBean) args.getSerializable("tplinfo");
			}
		}
		// address is used for display and for both requests, so a missing argument becomes an
		// empty string.
		if (address == null) {
			address = "";
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment_register_1, container, false);
		initViews(view);
		return StringUtils.removeFromParent(view);
	}

	/**
	 * 初始化视图
	 */
	private void initViews(View view) {

		((TextView) view.findViewById(R.id.tv_top_title)).setText("注册");
		view.findViewById(R.id.iv_top_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				getActivity().onBackPressed();
			}
		});

		// 输入验证码
		verifyCodeEdit = view.findViewById(R.id.et_verify);
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence	text;

			@Override
			public void afterTextChanged(Editable s) {
				verifyCode = text.toString();
				updateNextButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				text = s;
			}
		});

		// The address decides the label and whether the email tip is shown; anything not
		// recognised as a phone number is treated as an email.
		boolean isPhoneNumber = StringUtils.isPhoneNumber(address);
		// 显示用户账号
		((TextView) view.findViewById(R.id.tv_email_or_phone)).setText((isPhoneNumber ? "手机号：" : "邮箱：") + address);
		BaseViewItemTip emailTip = view.findViewById(R.id.bvi_email_tip);
		emailTip.setTopLineVisible(false);
		emailTip.setVisibility(isPhoneNumber ? View.GONE : View.VISIBLE);

		// 获取验证码
		getCodeButton = view.findViewById(R.id.bt_get);
		getCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The button is re-enabled only by the countdown that the send callback starts.
				getCodeButton.setClickable(false);
				getCodeButton.setEnabled(false);
				UPRandom.getInstance().textcode_send(address, new MyGsonCallBack_G(v.getContext()));
			}
		});

		// 下一步
		nextButton = view.findViewById(R.id.bt_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				nextButton.setClickable(false);
				nextButton.setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateNextButton();
					}
				}, 1000);

				// The callback gets sessionId and verifyCode as they are at tap time, so later
				// edits do not change what the next step receives.
				UPRandom.getInstance().textcode_verify(address, sessionId, verifyCode, new MyGsonCallBack_N(v.getContext(), sessionId, verifyCode));
			}
		});
	}

	private void updateNextButton() {
		boolean ok = isInputValid();

		nextButton.setClickable(ok);
		nextButton.setEnabled(ok);
	}

	/**
	 * 输入是否有效
	 */
	private boolean isInputValid() {
		verifyCode = StringUtils.getText(verifyCodeEdit, "");
		return (!verifyCode.equals("") && codeSent);
	}

	private class MyGsonCallBack_G extends GsonCallBack<JsonElementBean> {

		public MyGsonCallBack_G(Context context) {
			super(context);
		}

		@Override
		public void onStart() {
			super.onStart();
			showLoading(LoadingDialogFragment.newInstance(), Register1Fragment.this.getFragmentManager());
		}

		@Override
		public void onDoSuccess(JsonElementBean result) {
			dismissLoading();

			// 10 * 12 = 120 seconds. The countdown starts even when the send status is not "1", so
			// a new request is blocked for 120 s either way; none runs once the screen is destroyed.
			if (handler != null) {
				handler.sendEmptyMessage(10 * 12);// 120秒倒计时后可重新获取
			}

			Gson gson = new Gson();
			// The session id is parsed from the result field whatever the status, and codeSent is
			// set in both branches below.
			sessionId = gson.fromJson(result.result, String.class);
			codeSent = true;
			if ("1".equals(result.status)) {// 发送成功
				StringUtils.showToast(getContext(), "验证码已发送，请注意查收");
			} else {// 发送失败
				StringUtils.showToast(getContext(), result.reason);
				// Re-evaluates next, which with codeSent now true depends only on the code field.
				updateNextButton();
			}
		}
	}

	private class MyGsonCallBack_N extends GsonCallBack<JsonElementBean> {

		private String	randcodessionid, randcode;

		public MyGsonCallBack_N(Context context, String randcodessionid, String randcode) {
			super(context);
			this.randcodessionid = randcodessionid;
			this.randcode = randcode;
		}

		@Override
		public void onStart() {
			super.onStart();
			showLoading(LoadingDialogFragment.newInstance("正在验证"), Register1Fragment.this.getFragmentManager());
		}

		@Override
		public void onDoSuccess(JsonElementBean result) {
			dismissLoading();

			// The result body is not read here; the step moves on whenever the activity is still
			// attached.
			if (Register1Fragment.this.getActivity() != null) {
				Bundle args = new Bundle();
				args.putString("address", address);
				args.putString("randcodessionid", randcodessionid);
				args.putString("randcode", randcode);

				// Third-party registrations skip the password step and go straight to
				// RegisterOkFragment with the login data; otherwise Register2Fragment gets only
				// the address and the session id and code pair.
				if (isForThirdPartyLogin) {
					//如果是第三方登陆，需要直接创建账号
					args.putBoolean("IS_FOR_THIRD_PART_LOGIN", isForThirdPartyLogin);
					args.putSerializable("tplinfo", thirdPartyLogin);
					RegisterOkFragment frag = new RegisterOkFragment();
					frag.setArguments(args);
					((FragmentShellActivity) Register1Fragment.this.getActivity()).showFragment(frag);
				} else {
					Register2Fragment frag = new Register2Fragment();
					frag.setArguments(args);
					((FragmentShellActivity) Register1Fragment.this.getActivity()).showFragment(frag);
				}
			}
		}
	}
}
