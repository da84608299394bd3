/*
 * First registration step: collects an account name, requires the agreement box to be ticked and,
 * on next, asks UPMember whether the name may be used. Text changes and agreement toggles both go
 * through updateNextButton, which re-reads the field and enables next only for a non-empty name
 * with the box selected. The availability check reports back through MyGsonCallBack, which shows a
 * loading dialog while waiting. On a true answer it opens Register1Fragment with the name and any
 * third-party login data from this fragment's own arguments. The handler only runs delayed button
 * re-checks and is emptied in onDestroy.
 */
package com.veltarex.service.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltarex.analytics.PageStatistics;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.service.dr._html5.H5Path;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.ssdk.tpl.ThirdPartyLoginBean;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;

public class Register0Fragment extends AbsBaseFragment {

	private TextView	nextButton;
	private XEditText	usernameField;
	private EditText	usernameEdit;
	private String		username;
	private Handler		handler;
	private LinearLayout agreementBox;

	/**
	 * Set from the IS_FOR_THIRD_PART_LOGIN argument and passed unchanged to the next step; stays
	 * false when no arguments were given.
	 */
	private boolean isForThirdPartyLogin = false;
	private ThirdPartyLoginBean thirdPartyLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			isForThirdPartyLogin = args.getBoolean("IS_FOR_THIRD_PART_LOGIN");
			if (args.containsKey("tplinfo")) {
				thirdPartyLogin = (ThirdPartyLoginBean) args.getSerializable("tplinfo");
			}
		}
		handler = new Handler();
	}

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
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops any pending one-second button re-check so it cannot run against this fragment
			// after destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment_register_0, container, false);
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

		// 输入用户名
		usernameField = view.findViewById(R.id.xet_username);
		usernameEdit = usernameField.getEditText();
		// onTextChanged stores the new text and afterTextChanged, which the platform calls after
		// it, turns it into username; updateNextButton then re-reads the field anyway.
		usernameEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence	text;

			@Override
			public void afterTextChanged(Editable s) {
				username = text.toString();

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

		// 用户注册协议
		final TextView readView = view.findViewById(R.id.tv_read);
		readView.setTextColor(StringUtils.createColorStateList(0xff3598dc, Color.BLACK, Color.BLACK, 0xff3598dc));// 设置按下的颜色
		readView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshBinder.openWebPage(v.getContext(), readView.getText().toString(), H5Path.getUserAgreementPath());
			}
		});
		agreementBox = view.findViewById(R.id.ll_cb);
		agreementBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
				}
				updateNextButton();
			}
		});
		// The agreement starts ticked, so an entered name alone is enough to enable next.
		agreementBox.setSelected(true);

		// 下一步
		nextButton = view.findViewById(R.id.bt_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling next and re-checking after 1000 ms keeps a quick second tap from
				// starting another check; if the input is still valid the button comes back after
				// one second.
				nextButton.setClickable(false);
				nextButton.setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateNextButton();
					}
				}, 1000);

				// The callback receives the name as it was at tap time. A false return from
				// isIdAllowUsed is reported as a bad phone-number format, and the flow stays on
				// this screen.
				if (!UPMember.getInstance().isIdAllowUsed(username, new MyGsonCallBack(v.getContext(), username))) {
					StringUtils.showToast(v.getContext(), "手机号格式不正确");
				}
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
		// Null text from the field is read as empty, so username is never null after this call.
		username = StringUtils.getText(usernameEdit, "");
		return (!username.equals("") && agreementBox.isSelected());
	}

	private class MyGsonCallBack extends GsonCallBack<JsonElementBean> {

		private String	inputStr;

		public MyGsonCallBack(Context context, String inputStr) {
			super(context);
			this.inputStr = inputStr;
		}

		@Override
		public void onStart() {
			super.onStart();
			showLoading(LoadingDialogFragment.newInstance("正在验证"), Register0Fragment.this.getFragmentManager());
		}

		@Override
		public void onDoSuccess(JsonElementBean result) {
			dismissLoading();

			boolean allowed = false;
			try {
				Gson gson = new Gson();
				// A null or non-boolean result makes the parse or the unboxing throw; the catch
				// leaves allowed false, so that case falls through to the toast of result.reason.
				allowed = gson.fromJson(result.result, Boolean.class);
			} catch (Exception e) {
			}

			// The activity check skips navigation if the fragment was detached while the request
			// ran.
			if (allowed && Register0Fragment.this.getActivity() != null) {
				Bundle args = new Bundle();
				args.putString("address", inputStr);
				args.putBoolean("IS_FOR_THIRD_PART_LOGIN", isForThirdPartyLogin);
				args.putSerializable("tplinfo", thirdPartyLogin);
				Register1Fragment r1 = new Register1Fragment();
				r1.setArguments(args);
				((FragmentShellActivity) Register0Fragment.this.getActivity()).showFragment(r1, false);
			} else {
				StringUtils.showToast(getContext(), result.reason);
			}
		}
	}
}
