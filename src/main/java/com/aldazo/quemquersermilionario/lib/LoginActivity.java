/*
 * Signs the player in with a username and password or through Facebook, in both cases by running
 * LoginTask, which reports back through onTaskFinished. A successful login closes the screen; a
 * failed one clears the local session and logs out of Facebook. FacebookManager follows the
 * activity lifecycle: it is set up in onCreate with the Facebook button, gets onActivityResult and
 * is released in onDestroy. When the user returns from a successful registration, the stored
 * username and sync code are filled in and submitted automatically as a new account.
 */
package com.aldazo.quemquersermilionario.lib;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;
import com.aldazo.quemquersermilionario.lib.interfaces.IFacebookLoginDelegate;
import com.aldazo.quemquersermilionario.lib.interfaces.ISyncTaskDelegate;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.task.LoginTask;
import com.aldazo.quemquersermilionario.lib.utils.FacebookManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends SuperActivity implements IFacebookLoginDelegate, ISyncTaskDelegate
{
    FacebookManager _facebookManager;

    /**
     * Passed to LoginTask; true only for the automatic login right after registration and reset on
     * any other resume.
     */
    boolean isNewAccount = false;
    /**
     * Set only on the Facebook path; the form login starts its task without keeping a reference.
     */
    LoginTask lt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SincronizarBtn_click(v);
            }
        });
        findViewById(R.id.btn_registo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RegistoBtn_click(v);
            }
        });

        ((EditText) findViewById(R.id.txt_password)).setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's send action submits like the login button; returning false leaves
                // the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND)
                {
                    SincronizarBtn_click(v);
                }
                return false;
            }
        });

        _facebookManager = new FacebookManager(this);
        _facebookManager.onCreate((LoginButton) findViewById(R.id.btn_loginFacebook));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The flag is cleared first so the automatic login happens once per successful
        // registration, with the stored sync code used as the password.
        if (App.veioDoRegistoComSucesso)
        {
            App.veioDoRegistoComSucesso = false;
            Bundle bundle = App.DB().getValues(
                    new String[] { "Username", "CodigoSync" });
            if (!Utils.isEmptyDB(bundle.getString("Username")) && !Utils.isEmptyDB(bundle.getString("CodigoSync")))
            {
                isNewAccount = true;
                ((EditText) findViewById(R.id.txt_username)).setText(bundle.getString("Username"));
                ((EditText) findViewById(R.id.txt_password)).setText(bundle.getString("CodigoSync"));
                // A null view works here because SincronizarBtn_click never reads its argument.
                SincronizarBtn_click(null);
            }
        } else
        {
            isNewAccount = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login returns through this callback, so FacebookManager must see the result
        // before it can report success or failure.
        _facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _facebookManager.onDestroy();
    }

    public void RegistoBtn_click(View v)
    {
        Intent intent = new Intent(this, RegistoActivity.class);
        startActivity(intent);
    }

    /**
     * Checks the connection first, then that neither field is empty, with a one-button popup for
     * each failure; only then does it start LoginTask with the username, password and
     * isNewAccount.
     */
    public void SincronizarBtn_click(View v)
    {
        if (!TestConnection.test())
        {
            PopUp.show(this, 0, 1);
            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PopUp.hide();
                }
            }, 1);
        } else
        {
            String username = ((TextView) findViewById(R.id.txt_username)).getText().toString();
            String password = ((TextView) findViewById(R.id.txt_password)).getText().toString();

            if (Utils.isEmpty(username) || Utils.isEmpty(password))
            {
                PopUp.show(this, 0, 1);
                PopUp.setMensagem(getString(R.string.erro_campos_vazios));
                PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PopUp.hide();
                    }
                }, 1);
            } else
            {
                new LoginTask(this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password,
                            isNewAccount);
            }
        }
    }

    @Override
    public void onFacebookLoginResult(boolean success)
    {
        if (success)
        {
            lt = new LoginTask(this);
            // Three empty strings stand in for the form's username, password and new-account flag,
            // followed by the current Facebook profile.
            lt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "", "", Profile.getCurrentProfile());
        } else
        {
            // A failed Facebook login clears both the local session and the Facebook session.
            App.DB().logout();
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onTaskFinished(boolean success, JSONObject jObject)
    {
        if (success)
        {
            // Success closes this screen and returns to the previous one.
            finish();
        } else
        {
            App.DB().logout();
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public void onFacebookFriendsResult(JSONArray users)
    {
        // nao faz nada, nao usado aqui
    }
}
