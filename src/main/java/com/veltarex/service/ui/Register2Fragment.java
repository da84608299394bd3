/*
 * Third registration step: takes a password twice and, on next, checks it before opening
 * RegisterOkFragment. Both text watchers feed updateNextButton, which enables next as soon as both
 * fields are non-empty; equality and length are checked only on tap, by checkPasswords. The
 * password is added to the arguments received from the previous step, and those are passed on to
 * the final step.
 */
package com.veltarex.service.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarex.analytics.PageStatistics;
import com.veltarex.artemis04.R;
import com.veltarex.service.ui.views.XEditText;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;

public class Register2Fragment extends AbsBaseFragment {

	private TextView	nextButton;
	private XEditText	passwordField, passwordAgainField;
	private EditText	passwordEdit, passwordAgainEdit;
	private String		password, passwordAgain;
	private Handler		handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment_register_2, container, false);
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

		// 输入密码
		passwordField = view.findViewById(R.id.xet_password);
		passwordEdit = passwordField.getEditText();
		passwordEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence	text;

			@Override
			public void afterTextChanged(Editable s) {
				password = text.toString();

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

		// 再次输入密码
		passwordAgainField = view.findViewById(R.id.xet_password_again);
		passwordAgainEdit = passwordAgainField.getEditText();
		passwordAgainEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence	text;

			@Override
			public void afterTextChanged(Editable s) {
				passwordAgain = text.toString();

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

		// 下一步
		nextButton = view.findViewById(R.id.bt_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextButton.setClickable(false);
				nextButton.setEnabled(false);
				// The one-second re-check re-enables next after a tap, including after a rejected
				// password, as long as both fields are still filled.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateNextButton();
					}
				}, 1000);

				if (checkPasswords()) {
					RegisterOkFragment frag = new RegisterOkFragment();
					// The same argument bundle is reused, so address, randcodessionid and randcode
					// from Register1Fragment travel on together with pwd.
					Bundle b = getArguments();
					b.putString("pwd", password);
					frag.setArguments(b);
					((FragmentShellActivity) getActivity()).showFragment(frag);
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
		// passwordAgain is only re-read when password is non-empty; either field being empty keeps
		// next disabled.
		password = StringUtils.getText(passwordEdit, "");
		if (!password.equals("")) {
			passwordAgain = StringUtils.getText(passwordAgainEdit, "");
			if (!passwordAgain.equals("")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查密码
	 */
	private boolean checkPasswords() {
		// A mismatch is reported before length, so two different short passwords show the mismatch
		// message.
		if (!password.equals(passwordAgain)) {
			StringUtils.showToast(getActivity(), "两次输入的密码不同");
		} else if (password.length() < 6 || password.length() > 16) {
			StringUtils.showToast(getActivity(), "密码长度为6~16位");
		} else {
			return true;
		}
		return false;
	}
}
