/*
 * Wraps the Facebook SDK login flow and reports results to one IFacebookLoginDelegate. init must
 * run before anything else, then onCreate creates the CallbackManager that setLoginButton and
 * openSession register with, and the host activity must pass its onActivityResult calls through so
 * the SDK can finish the login. A successful login triggers a Graph "me" request that stores the
 * user's email in the database, waits until the SDK profile is available, and only then reports
 * true. Cancel, error or a failed "me" request report false, and getFriends hands the friends JSON
 * array to the same delegate.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.interfaces.IFacebookLoginDelegate;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsibilities: Handles things related to Facebook
 */
public class FacebookManager {
	/**
	 * Receiver of every result; onDestroy clears it, and each callback checks for null, so
	 * responses that arrive after onDestroy are dropped.
	 */
	private IFacebookLoginDelegate _delegate;
	/**
	 * Stays null until onCreate and again after onDestroy; setLoginButton, openSession and
	 * onActivityResult all rely on it.
	 */
	private CallbackManager _callbackManager = null;

	public static void init(Context context) {
		// Must run once before any other SDK call below, so callers invoke it before constructing
		// or using a manager.
		FacebookSdk.sdkInitialize(context);
	}

	public FacebookManager(IFacebookLoginDelegate delegate) {
		_delegate = delegate;
	}

	public void onCreate() {
		onCreate(null);
	}

    public void onCreate(LoginButton loginButton) {
        try {
			// A new CallbackManager on each onCreate replaces any earlier one, so buttons
			// registered earlier stop getting results through this manager.
			_callbackManager = CallbackManager.Factory.create();
			setLoginButton(loginButton);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		_callbackManager = null;
		_delegate = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
			// The SDK only delivers the login result to LoginFacebookCallback once this is
			// forwarded; before onCreate or after onDestroy the field is null and the catch
			// absorbs the exception.
			_callbackManager.onActivityResult( requestCode, resultCode, data);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setLoginButton(LoginButton loginButton) {
        if (loginButton != null) {
            try {
                setButtonPermissions(loginButton);
                loginButton.registerCallback(_callbackManager, new LoginFacebookCallback());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	public void setButtonPermissions(LoginButton loginButton) {
        // Same three read permissions that openSession requests, so button login and programmatic
        // login ask for the same data.
        loginButton.setReadPermissions("public_profile", "email", "user_friends");
	}

    public void openSession(Activity activity) {
        ArrayList<String> permission = new ArrayList<>();
        permission.add("public_profile");
        permission.add("user_friends");
        permission.add("email");
        // Registers on the shared LoginManager singleton on each call, before starting the login
        // so the result has a receiver.
        LoginManager.getInstance().registerCallback(_callbackManager, new LoginFacebookCallback());
        LoginManager.getInstance().logInWithReadPermissions(activity, permission);
    }

    public void getFriends() {
        // Uses whatever token is current, so it is meaningful only after a successful login; the
        // array goes to the delegate unchanged.
        GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
						if (_delegate != null) {
							_delegate.onFacebookFriendsResult(jsonArray);
						}
                    }
                }
        ).executeAsync();
	}

	/*
	** Callbacks
	*/

    private class LoginFacebookCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The login result itself is not inspected; the current token is used to fetch the
            // user object that holds the email.
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    // Success requires both a body and no Graph error; otherwise the delegate gets
                    // false.
                    if (jsonObject != null && graphResponse.getError() == null) {
						// The email defaults to an empty string, so the database gets a value even
						// when the field is absent or cannot be read.
						String email = "";

                        if (jsonObject.has("email")) {
							try {
								email = jsonObject.getString("email");
								if (email == null) {
									email = "";
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
                        }

						App.DB().insertValue(email, "UserEmail");//salva o email do usuario no db para uso em outras partes

                        // Make load profile synchronous
                        if (Profile.getCurrentProfile() == null) {
                            // The profile can load after the token, so a background task polls for
                            // it and reports success only once it exists.
                            new AsyncTask<String, Integer, String>() {
                                protected String doInBackground(String... values) {
                                    // wait() needs this task's monitor, hence the synchronized
                                    // block; each wait(100) pauses up to 100 ms between checks.
                                    synchronized (this) {
                                        while (Profile.getCurrentProfile() == null) {
                                            try {
                                                this.wait(100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    return null;
                                }

                                // Runs on the main thread after polling ends, so the delegate is
                                // called on the UI thread.
                                protected void onPostExecute(String result) {
                                    if (_delegate != null) {
                                        _delegate.onFacebookLoginResult(true);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        // Continue if load profile already finished
                        else if (_delegate != null) {
                            _delegate.onFacebookLoginResult(true);
                        }
                    }
                    else if (_delegate != null) {
                        _delegate.onFacebookLoginResult(false);
                    }
                }
            }).executeAsync();
        }

        @Override
        public void onCancel() {
            showErrorMessage();
        }

        @Override
        public void onError(FacebookException e) {
            showErrorMessage();
        }

        /**
         * Cancel and error share this path: both report false, and exceptions thrown by the
         * delegate are caught and printed.
         */
        private void showErrorMessage() {
            if (_delegate != null) {
                try {
                    _delegate.onFacebookLoginResult(false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
