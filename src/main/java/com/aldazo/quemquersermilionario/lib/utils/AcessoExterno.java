/*
 * Talks to the game server over HTTP POST. Every call goes to the one LINK_BASE address and names
 * the server action in an "m" field. Each request also sends the same set of fields, all derived
 * from the current time, the language and the two keys. downloadDados expects a Base64 encoded
 * JSON array back, enviaDados a Base64 encoded JSON object, and downloadFile streams the raw body
 * into a file. Each call first asks TestConnection, builds a fresh client from
 * newHttpClientInstance, and releases it with safeClose. All three return null or false instead of
 * throwing.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.os.AsyncTask;
import android.util.Base64;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.immersion.content.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcessoExterno {

    // ---- PARAMETROS ----- //
    private final static String KEY             = "KEY_PLACEHOLDER";
    private final static String KEY2            = "KEY2_PLACEHOLDER";

    /**
     * These are action names, not paths. Each is sent inside the "m" field, wrapped between two
     * hashes, while the request itself always targets LINK_BASE.
     */
    public  final static String LINK_ENVIA_AUTORIZACAO    = "autorizacao";
    public  final static String LINK_ENVIA_ESTATISTICAS   = "enviaEstatisticas";
    public  final static String LINK_ENVIA_GCM            = "gcm";
    public  final static String LINK_ENVIA_PERGUNTA       = "enviaPergunta";
    public  final static String LINK_ENVIA_REPORT         = "enviaReport";
    public  final static String LINK_ENVIA_STATS_ONLY     = "statsOnly";
    public  final static String LINK_ENVIA_USERNAME       = "enviaUsername";
    public  final static String LINK_GET_BD               = "getDB";
    public  final static String LINK_GET_PERGUNTA         = "getPergunta";
    public  final static String LINK_GET_RANKING          = "getRanking";
    public  final static String LINK_GET_RANKING_TEMPO    = "getRankingTempo";
    public  final static String LINK_GET_VERSAO           = "getVersao";
    public  final static String LINK_LOGIN_FACEBOOK       = "loginFacebook";
    public  final static String LINK_REDEFINE_PASS        = "redefine";
    public  final static String LINK_SINCRONIZA           = "sincroniza";

    /**
     * Read once when the class loads. Setting the qqm.server.url system property before then
     * redirects all requests; otherwise the built-in default is used.
     */
    private final static String LINK_BASE               = System.getProperty("qqm.server.url", "http://www.game-server.example/app/v7/qqm.php");

    /** The maximum time in MS to wait for a socket operation to occur. */
    private final static int SOCKET_OPERATION_TIMEOUT   = (1000 * 120);

    private static AcessoExterno instance = new AcessoExterno();

    private AcessoExterno() {}

    /**
     * This is an instance method, so it needs an object to be called on. All the working methods
     * are static.
     */
    public AcessoExterno Instance() {
        return instance;
    }

    /**
     * param is optional. When given, param[0] holds field names and param[1] their values, matched
     * by index. Returns null when there is no connection, on any request or read error, or when
     * the body does not decode to a JSON array.
     */
    public static JSONArray downloadDados(String url, String[]... param) {
        DefaultHttpClient httpclient = null;
        HttpEntity entity = null;
        InputStream  is = null;
        String       result = "";

        if(TestConnection.test()){
            // A time value recomputed for each request: current milliseconds times 2.3, divided by
            // 1000 and rounded up. Example: 1000 ms gives 2.3, whose ceiling is 3, so the string
            // is "3". It feeds every hash below and is also sent as stats_id.
            String unixTime = String.valueOf((long) Math.ceil((System.currentTimeMillis() * 2.3) / 1000));

            // KEY and KEY2 are mixed with the time and the language string, then passed through
            // Utils.sha1Hash. The result is sent as idQQM.
            String key_final = unixTime + KEY + "qqm_" + App.getMyString(R.string.lingua) + KEY2 + unixTime;
            key_final = Utils.sha1Hash(key_final);

            //http post
            try{
                httpclient = AcessoExterno.newHttpClientInstance();
                HttpPost httppost = new HttpPost(LINK_BASE);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                // INSERE PARAMETROS (COLECOES DE CHAVE/VALOR)
                if (param != null && param.length > 0){
                    String[] campos  = param[0];
                    String[] valores = param[1];
                    // Each value becomes hash(time+KEY+time), then the value, then
                    // hash(time+KEY2+time), and is then encoded as UTF-8 and Base64. Unlike
                    // enviaDados and downloadFile, spaces are kept as they are.
                    for (int i = 0; i < campos.length; i++)
                        nameValuePairs.add(new BasicNameValuePair(campos[i], Base64.encodeToString((Utils.sha1Hash(unixTime + KEY + unixTime) + valores[i] + Utils.sha1Hash(unixTime + KEY2+unixTime)).getBytes("UTF-8"), Base64.DEFAULT)));
                }

                // The action name gets the same wrapping as the values. "l" carries the plain
                // language and stats_id the raw time, both only Base64 encoded.
                nameValuePairs.add(new BasicNameValuePair("m", Base64.encodeToString((Utils.sha1Hash(unixTime + KEY + unixTime) + url + Utils.sha1Hash(unixTime + KEY2+unixTime)).getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("l", Base64.encodeToString(App.getMyString(R.string.lingua).getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("idQQM", Base64.encodeToString(key_final.getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("stats_id", Base64.encodeToString(unixTime.getBytes("UTF-8"), Base64.DEFAULT)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The User-Agent header repeats the language with the same qqm_ prefix that goes
                // into idQQM.
                httppost.setHeader("User-Agent", "qqm_" + App.getMyString(R.string.lingua));

                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();

                is = entity.getContent();
            } catch(Exception e) {
                // Any failure before the body is available ends the call with null, after the
                // client is released.
                if (e != null) e.printStackTrace();
                safeClose(httpclient, entity);
                return null;
            }


            //convert response to string
            try{
                // The body is read as ISO-8859-1 line by line, each line getting a trailing
                // newline. The reader buffer holds only 8 chars.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                        sb.append(line + "\n");
                is.close();
                result = sb.toString();
            } catch (Exception e) {
                if (e != null) e.printStackTrace();
                safeClose(httpclient, entity);
                return null;
            }

            try{
                // The connection is released before parsing, since the whole body is already held
                // in result.
                safeClose(httpclient, entity);
                JSONArray jArray = null;
                try {
                    // The text is Base64 decoded, the bytes read as UTF-8, then parsed. A
                    // JSONException, or an IllegalArgumentException from bad Base64, falls to the
                    // outer catch and returns null.
                    jArray = new JSONArray(new String(Base64.decode(result, Base64.DEFAULT), "UTF-8"));
                } catch (UnsupportedEncodingException e) {}
                return jArray;
            } catch(Exception e) {
                if (e != null) e.printStackTrace();
                safeClose(httpclient, entity);
                return null;
            }
        } else {
            // With no connection nothing was opened, so safeClose gets two nulls and does nothing.
            safeClose(httpclient, entity);
            return null;
        }
    }

    /**
     * Builds the same request as downloadDados, but spaces in values become %20 before wrapping,
     * and the reply is parsed as one JSON object. Errors while sending or reading are only
     * printed, and the method goes on with whatever it has.
     */
    public static JSONObject enviaDados(String url, String[]... param){
        DefaultHttpClient httpclient = null;
        HttpEntity entity = null;

        if(TestConnection.test()){
            InputStream  is = null;
            String       result = "";
            String       unixTime = String.valueOf((long) Math.ceil((System.currentTimeMillis() * 2.3) / 1000));
            String       key_final = unixTime + KEY + "qqm_" + App.getMyString(R.string.lingua) + KEY2 + unixTime;

            key_final = Utils.sha1Hash(key_final);

            //http post
            try{
                httpclient = AcessoExterno.newHttpClientInstance();
                HttpPost httppost = new HttpPost(LINK_BASE);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                // INSERE PARAMETROS (COLECOES DE CHAVE/VALOR)
                if (param != null && param.length > 0){
                    String[] campos  = param[0];
                    String[] valores = param[1];
                    for (int i = 0; i < campos.length; i++)
                        nameValuePairs.add(new BasicNameValuePair(campos[i], Base64.encodeToString((Utils.sha1Hash(unixTime + KEY + unixTime) + valores[i].replace(" ", "%20") + Utils.sha1Hash(unixTime + KEY2+unixTime)).getBytes("UTF-8"), Base64.DEFAULT)));
                }

                nameValuePairs.add(new BasicNameValuePair("m", Base64.encodeToString((Utils.sha1Hash(unixTime + KEY + unixTime) + url + Utils.sha1Hash(unixTime + KEY2+unixTime)).getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("l", Base64.encodeToString(App.getMyString(R.string.lingua).getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("idQQM", Base64.encodeToString(key_final.getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("stats_id", Base64.encodeToString(unixTime.getBytes("UTF-8"), Base64.DEFAULT)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httppost.setHeader("User-Agent", "qqm_" + App.getMyString(R.string.lingua));

                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();

                is = entity.getContent();
            } catch(Exception e) {
                e.printStackTrace();
            }

            //convert response to string
            try{
                // If the request failed, is is null and the read throws into the empty catch
                // below. result then keeps its initial value, and the parse decides the outcome.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) sb.append(line + "\n");
                is.close();
                result = sb.toString();
            } catch(Exception e){}

            try {
                safeClose(httpclient, entity);
                JSONObject jObject = null;
                try {
                    // A JSONException returns null here. An UnsupportedEncodingException leaves
                    // jObject null, which is returned as well.
                    jObject = new JSONObject(new String(Base64.decode(result, Base64.DEFAULT), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                } catch (JSONException e) {
                    if (e != null) e.printStackTrace();
                    safeClose(httpclient, entity);
                    return null;
                }
                return jObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no connection and after any exception in the outer block, and both
        // cases return null.
        safeClose(httpclient, entity);
        return null;
    }

    /**
     * toSave is replaced only after the whole body has been written, and asyncTask is polled for
     * cancellation along the way. param works as in the other methods, with spaces encoded as %20.
     * Returns true once the temp file was fully written and the swap was attempted.
     */
    public static boolean downloadFile(String url, File toSave, AsyncTask<String, Void, Boolean> asyncTask, String[]... param) {
        boolean success = false;
        DefaultHttpClient httpclient = null;
        HttpEntity entity = null;

        if(TestConnection.test()){
            InputStream  is = null;
            String       unixTime = String.valueOf((long) Math.ceil((System.currentTimeMillis() * 2.3) / 1000));
            String       key_final = unixTime + KEY + "qqm_" + App.getMyString(R.string.lingua) + KEY2 + unixTime;

            key_final = Utils.sha1Hash(key_final);

            //http post
            try{
                httpclient = AcessoExterno.newHttpClientInstance();
                HttpPost httppost = new HttpPost(LINK_BASE);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

                // INSERE PARAMETROS (COLECOES DE CHAVE/VALOR)
                if (param != null && param.length > 0){
                    String[] campos  = param[0];
                    String[] valores = param[1];
                    for (int i = 0; i < campos.length; i++)
                        nameValuePairs.add(new BasicNameValuePair(campos[i], Base64.encodeToString((Utils.sha1Hash(unixTime + KEY + unixTime) + valores[i].replace(" ", "%20") + Utils.sha1Hash(unixTime + KEY2+unixTime)).getBytes("UTF-8"), Base64.DEFAULT)));
                }

                nameValuePairs.add(new BasicNameValuePair("m", Base64.encodeToString((Utils.sha1Hash(unixTime + KEY + unixTime) + url + Utils.sha1Hash(unixTime + KEY2+unixTime)).getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("l", Base64.encodeToString(App.getMyString(R.string.lingua).getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("idQQM", Base64.encodeToString(key_final.getBytes("UTF-8"), Base64.DEFAULT)));
                nameValuePairs.add(new BasicNameValuePair("stats_id", Base64.encodeToString(unixTime.getBytes("UTF-8"), Base64.DEFAULT)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httppost.setHeader("User-Agent", "qqm_" + App.getMyString(R.string.lingua));

                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();

                // Only a 200 answer carries the file: for any other, is stays null and the download fails below.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    is = entity.getContent();
            } catch(Exception e) {
                e.printStackTrace();
            }

            FileOutputStream output = null;
            try {
                // The body goes first to a sibling file with a _temp suffix, so the current file
                // stays in place while downloading. If is is null, the read throws, the catch
                // runs, and success stays false.
                File tmp = new File(toSave.getAbsolutePath() + "_temp");
                output = new FileOutputStream(tmp);

                byte[] data = new byte[1024 * 4];
                int count;
                while ((count = is.read(data)) != -1) {
                    // Checked after each read of up to 4096 bytes (1024*4) and before that chunk
                    // is written. A cancel therefore stops within one chunk and returns false
                    // without touching toSave.
                    if (asyncTask.isCancelled()) {
                        is.close();

                        output.close();
                        safeClose(httpclient, entity);
                        return false;
                    }
                    output.write(data, 0, count);
                }

                // Runs on App.DB() before the old file is deleted and the temp file is renamed
                // into its place. The delete and rename outcomes are written to the log.
                App.DB().checkQuestionUsage();
                boolean deleted = toSave.delete();
                boolean renamed = tmp.renameTo(toSave);
                Log.e("Download", "Deleted: " + ((deleted) ? "TRUE" : "FALSE") + " -- Renamed: " + ((renamed) ? "TRUE" : "FALSE"));

                success = true;
            } catch (Exception ex){
                safeClose(httpclient, entity);
            }
            // Closes the temp file stream on both the success and the exception path. The cancel
            // path closed it itself and already returned.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) { }
            }
        }
        safeClose(httpclient, entity);
        return success;
    }

    /**
     * Each call builds a new client with its own thread-safe connection manager, so safeClose
     * shutting it down affects only that request. Connect and read timeouts are both
     * SOCKET_OPERATION_TIMEOUT, 1000*120 = 120000 ms. It uses HTTP/1.1 with ISO-8859-1 as the
     * content charset, stale checking off, and an 8192 byte socket buffer.
     */
    public static DefaultHttpClient newHttpClientInstance() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schReg = new SchemeRegistry();
        // Plain http uses port 80, and https uses port 443 with the library's default SSL socket
        // factory.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * Shuts down the client's connection manager, then consumes whatever is left of the entity.
     * Null arguments are skipped and errors while consuming are ignored, so several failure paths
     * can call it again on the same pair.
     */
    public static void safeClose(HttpClient client, HttpEntity entity) {
        if (client != null && client.getConnectionManager() != null)
            client.getConnectionManager().shutdown();

        try {
            if (entity != null) entity.consumeContent();
        } catch (Exception ex) {}
    }

}
