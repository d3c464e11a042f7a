// Stand-in for the Facebook SDK's LoginManager: no Facebook login screen here. A login succeeds only when a
// test or run has already made an identity current (AccessToken.setCurrentAccessToken, Profile.setCurrentProfile);
// otherwise it reports cancel. Results come on the main thread. Log out clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private FacebookCallback<LoginResult> callback;
	private volatile boolean loggedIn;
	// Stand-in for the SDK's sign-in broadcast: login buttons on screen follow isLoggedIn through these.
	private final ArrayList<Runnable> listeners = new ArrayList<>();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * callbackManager is ignored and only the latest callback is kept. The SDK registers the
	 * callback with that manager, which passes on the login activity's result.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * The activity and the permissions are ignored, and no login screen opens. Only an already
	 * current, unexpired token gives success.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = this.callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AccessToken.isCurrentAccessTokenActive()) {
					setLoggedIn(true);
					if (callback != null) callback.onSuccess(new LoginResult());
				} else if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		setLoggedIn(false);
	}

	/** Stand-in only: true from a successful login until log out. */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** Stand-in only: the listener runs on the main thread whenever isLoggedIn changes. */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	private void setLoggedIn(boolean loggedIn) {
		if (this.loggedIn == loggedIn) return;
		this.loggedIn = loggedIn;
		Runnable notify = new Runnable() {
			@Override
			public void run() {
				for (Runnable listener : new ArrayList<>(listeners)) listener.run();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) notify.run();
		else new Handler(Looper.getMainLooper()).post(notify);
	}
}
