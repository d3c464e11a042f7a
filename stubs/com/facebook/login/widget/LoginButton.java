// Stand-in for the Facebook SDK's LoginButton: a Button that says "Log in with Facebook" or, after a successful
// stand-in login until log out, "Log out". A tap logs in through LoginManager (with the callback registered here)
// or logs out.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions = Collections.emptyList();
	private CallbackManager callbackManager;
	private FacebookCallback<LoginResult> callback;

	private final Runnable showState = new Runnable() {
		@Override
		public void run() {
			// The labels are fixed English strings here, while the SDK's LoginButton takes its
			// labels from its own localized string resources.
			setText(LoginManager.getInstance().isLoggedIn() ? "Log out" : "Log in with Facebook");
		}
	};

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		showState.run();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager loginManager = LoginManager.getInstance();
				if (loginManager.isLoggedIn()) {
					loginManager.logOut();
				} else {
					loginManager.registerCallback(callbackManager, callback);
					loginManager.logInWithReadPermissions(
							getContext() instanceof Activity ? (Activity) getContext() : null, readPermissions);
				}
			}
		});
	}

	public void setReadPermissions(String... permissions) {
		readPermissions = Arrays.asList(permissions);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		this.callback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LoginManager.getInstance().addListener(showState);
		showState.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		LoginManager.getInstance().removeListener(showState);
		super.onDetachedFromWindow();
	}
}
