/*
 * Runs a two-stage refresh of the question database in the background. A check task compares the
 * server's version number with the one stored locally and reports the result to the delegate. A
 * second task is allowed only after a check found a newer version, and it downloads the database
 * file over the current one. Both stages run as AsyncTasks on the thread pool and share one
 * _currentTask slot, so starting a stage cancels whatever ran before. Either stage may show a
 * cancelable spinner, and cancelling the spinner also cancels the task. stop() ends everything: it
 * drops the delegate, then resets the flags and the stored result.
 */
package com.aldazo.quemquersermilionario.lib.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.interfaces.IUpdateTaskDelegate;
import com.aldazo.quemquersermilionario.lib.utils.AcessoExterno;
import com.aldazo.quemquersermilionario.lib.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class Update {
    /**
     * Static, so shared by every Update instance. Finishing a check never clears it, so once a
     * check starts, startUpdateCheck on any instance does nothing until stop() runs.
     */
    public static boolean isCheckingUpdate = false;
    /**
     * Also static. It is set while a download runs and cleared only by stop() and
     * startUpdateCheck.
     */
    public static boolean isUpdating       = false;

    private IUpdateTaskDelegate _delegate;
    private boolean _showPopUp = false;
    private ProgressDialog _pd;

    private AsyncTask<String, Void, Boolean> _currentTask;

    /**
     * _hasUpdate gates startDBUpdate. _onlineVersion is written by the check task on a background
     * thread and later saved as the local version once a download succeeds.
     */
    private boolean _hasUpdate   = false;
    private int     _onlineVersion = 0;

    // CONSTRUTOR
    public Update(IUpdateTaskDelegate delegate, boolean showPopUp) {
        _delegate = delegate;
        _showPopUp = showPopUp;
    }

    /**
     * Does nothing without a delegate or while a check is flagged as running. Otherwise it resets
     * the previous result before the new task can write it.
     */
    public void startUpdateCheck() {
        if (_delegate != null && !isCheckingUpdate) {
            isCheckingUpdate = true;
            isUpdating = false;

            _hasUpdate = false;
            _onlineVersion = 0;

            // Limpa a Task anterior
            if (_currentTask != null) {
                try { _currentTask.cancel(true); }
                catch (Exception ex) {}
            }

            _currentTask = new VerificaUpdateTask();
            _currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Proceeds only after a check's onPostExecute set _hasUpdate to true, and a second call while
     * a download is flagged is ignored.
     */
    public void startDBUpdate() {
        if (_hasUpdate && _delegate != null && !isUpdating) {
            isUpdating = true;

            // Limpa a Task anterior
            if (_currentTask != null) {
                try { _currentTask.cancel(true); }
                catch (Exception ex) {}
            }

            _currentTask = new UpdateTask();
            _currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Can run more than once, since UpdateTask calls it itself when it finishes. Each step checks
     * for null, and with the delegate gone, a task cancelled here reports nothing back.
     */
    public void stop() {
        _delegate = null;
        hideProgressDialog();

        // Limpa a Task anterior
        if (_currentTask != null) {
            try { _currentTask.cancel(true); }
            catch (Exception ex) {}
        }

        isCheckingUpdate = false;
        isUpdating = false;
        _hasUpdate = false;
        _onlineVersion = 0;
    }


    /**
     * Takes a string resource id and dismisses any earlier dialog first. The new dialog is
     * cancelable, and cancelling it cancels whatever task is in _currentTask, which then runs its
     * own onCancelled.
     */
    private void buildProgressDialog(int message) {
        hideProgressDialog();

        if (_delegate != null) {
            _pd = new ProgressDialog(_delegate.getContext(), R.style.progressTheme);
            _pd.setIndeterminate(true);
            _pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _pd.setCancelable(true);
            _pd.setMessage(App.getMyString(message));
            _pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    hideProgressDialog();
                    // Limpa a Task anterior
                    if (_currentTask != null) {
                        try { _currentTask.cancel(true); }
                        catch (Exception ex) {}
                    }
                }
            });
        }
    }

    /**
     * _pd is not cleared after dismiss, and any exception thrown by dismiss is ignored.
     */
    private void hideProgressDialog() {
        if (_pd != null) {
            try { _pd.dismiss(); }
            catch (Exception ex) {}
        }
    }

    // VERIFICA UPDATE //
    private class VerificaUpdateTask extends AsyncTask<String, Void, Boolean> {
        // Roda na Thread de UI
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (_showPopUp) {
                // The spinner appears only when showPopUp was requested. A silent check still
                // calls the delegate, with showPopUp passed as false.
                buildProgressDialog(R.string.a_verificar);
                if (_pd != null) {
                    try { _pd.show(); }
                    catch (Exception ex) {}
                }
            }
        }

        // Roda na Thread de UI
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
            // Cancelled from the dialog (stop() clears the delegate first): nothing to show, so the
            // delegate releases it as a silent check that found nothing.
            if (_delegate != null) {
                _delegate.onUpdateExists(false, false);
            }
        }

        // Roda em BACKGROUND
        @Override
        protected Boolean doInBackground(String... param) {
            // Any failure leaves false: no data, a missing Versao field, or an unparsable stored
            // version. Example: server Versao 12 and stored VersaoOnline "11" gives true, while
            // equal or lower gives false.
            boolean ret = false;

            if (!isCancelled()) {
                JSONArray ja = AcessoExterno.downloadDados(AcessoExterno.LINK_GET_VERSAO);
                if (ja != null && ja.length() > 0) {
                    try {
                        JSONObject jo = ja.getJSONObject(0);
                        _onlineVersion = jo.getInt("Versao");
                        // The local version is stored as text under VersaoOnline, so it is parsed
                        // here. A NumberFormatException goes to the catch and counts as no update.
                        int vDB = Integer.parseInt(App.DB().getValue("VersaoOnline"));
                        if (_onlineVersion > vDB) {
                            ret = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return ret;
        }

        // Roda na Thread de UI
        @Override
        protected void onPostExecute(Boolean val) {
            hideProgressDialog();
            // Stored so that startDBUpdate can proceed. isCheckingUpdate is left set.
            _hasUpdate = val;
            if (_delegate != null) {
                _delegate.onUpdateExists(_hasUpdate, _showPopUp);
            }
        }
    }

    // DOWNLOAD UDPATE //
    private class UpdateTask extends AsyncTask<String, Void, Boolean> {

        // Roda na Thread de UI
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the check, the download always shows the spinner, so the user can always
            // cancel it.
            buildProgressDialog(R.string.a_atualizar);
            if (_pd != null) {
                try { _pd.show(); }
                catch (Exception ex) {}
            }
        }

        // Roda em BACKGROUND
        @Override
        protected Boolean doInBackground(String... param) {
            // Passing this lets downloadFile poll isCancelled between chunks and stop early. The
            // file targets the questions database path and sends the language as the only extra
            // field.
            return AcessoExterno.downloadFile(
                            AcessoExterno.LINK_GET_BD,
                            App.getContext().getDatabasePath(Constants.DB_QUESTIONS_NAME),
                            this,
                            new String[] { Constants.POST_KEY_LANGUAGE },
                            new String[] { App.getMyString(R.string.lingua) });
        }

        // Roda na Thread de UI
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
            // Cancelled from the dialog (stop() clears the delegate first): the update ends as failed.
            if (_delegate != null) {
                _delegate.onUpdateFinished(false);
                // stop() resets the static flags so that a later check can start.
                stop();
            }
        }

        // Roda na Thread de UI
        @Override
        protected void onPostExecute(Boolean result) {
            hideProgressDialog();

            if (_delegate != null) {
                if (result) {
                    // Runs only on success. The new version number is saved before the database is
                    // recreated, so the next check compares against it.
                    App.DB().updateVersao(_onlineVersion);
                    App.RecreateDB();
                }
                _delegate.onUpdateFinished(result);
            }
            // Runs even without a delegate, which resets the static flags for the next check.
            stop();
        }
    }
}
