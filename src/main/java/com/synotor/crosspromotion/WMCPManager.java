/*
 * Keeps the cross-promotion data in two static lists that other code reads. init stores the
 * context, language and app id that sync uses, so it must run first. sync starts a SyncTask on the
 * thread pool, and doInBackground builds fresh lists from the feed while fetching missing files.
 * onPostExecute swaps the new lists in on the main thread only when the whole parse succeeded.
 */
package com.synotor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.synotor.crosspromotion.objects.WMCPLanguage;
import com.synotor.crosspromotion.objects.WMCPPromotion;
import com.synotor.crosspromotion.utils.WMCPFileManager;
import com.synotor.crosspromotion.utils.WMCPPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Holds the promotions and the app's language editions read from the cross-promotion feed.
 * The feed is asked for at FEED_URL + "/" + appId + "?language=" + language, where FEED_URL is the
 * system property "wmcp.feed.url" (default DEFAULT_FEED_URL). It answers one JSON object:
 * "urls" holds the editions ({"language", "url"}, read by WMCPLanguage) and "promotions" the
 * promotions (read by WMCPPromotion).
 */
public class WMCPManager
{
	/**
	 * The property is read on every sync, so changing it affects the next sync.
	 */
	public static final String FEED_URL_PROPERTY = "wmcp.feed.url";
	public static final String DEFAULT_FEED_URL = "http://www.game-host.example/wmcrosspromotion/backend/web/cp/app";
	public static final String JSON_PROMOTIONS = "promotions";

	/**
	 * Each successful sync replaces these lists by reference instead of changing them, so a reader
	 * holding an old list sees it unchanged.
	 */
	public static ArrayList<WMCPPromotion> promotionsArray = new ArrayList<>();
	public static ArrayList<WMCPLanguage> languageArray = new ArrayList<>();

	private static String _language;
	private static int _appId;

	private WMCPManager() {}

	public static void init(Context context, int imageSize, String language, int appId, int param5, int param6)
	{
		// Kept as the context WMCPFileManager.getFolderPath falls back to when given null.
		WMCPPreferences.appContext = context;
		_language = language;
		_appId = appId;
	}

	/**
	 * Reads the feed in the background. Both lists are replaced on the main thread, and only once
	 * every promotion's image and icon are on disk, because WMCPIconView only picks promotions
	 * whose files exist. On any failure the lists stay as they were.
	 */
	public static void sync(Activity activity)
	{
		// Passing the application context keeps the background task from holding the activity.
		new SyncTask(activity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class SyncTask extends AsyncTask<Void, Void, Boolean>
	{
		private final Context _context;
		/**
		 * Filled only on the background thread; the manager's own lists change only through the
		 * reference swap in onPostExecute.
		 */
		private ArrayList<WMCPPromotion> _promotions = new ArrayList<>();
		private ArrayList<WMCPLanguage> _languages = new ArrayList<>();

		SyncTask(Context context)
		{
			_context = context;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				// For example, appId 7 and language "pt" give the base followed by
				// "/7?language=pt".
				String url = System.getProperty(FEED_URL_PROPERTY, DEFAULT_FEED_URL) + "/" + _appId
						+ "?language=" + URLEncoder.encode(_language, "UTF-8");
				JSONObject feed = new JSONObject(read(url));

				// getJSONArray throws when the key is missing, which ends the whole sync with
				// false.
				JSONArray urls = feed.getJSONArray(WMCPPromotion.JSON_URL);
				for (int i = 0; i < urls.length(); i++)
				{
					WMCPLanguage language = WMCPLanguage.initWithJSON(urls.getJSONObject(i));
					// Entries for which initWithJSON returns null are skipped; they do not fail
					// the sync.
					if (language != null)
					{
						_languages.add(language);
					}
				}

				JSONArray promotions = feed.getJSONArray(JSON_PROMOTIONS);
				for (int i = 0; i < promotions.length(); i++)
				{
					WMCPPromotion promotion = WMCPPromotion.initWithJSON(_context, promotions.getJSONObject(i));
					if (promotion != null)
					{
						// Files already on disk are not downloaded again.
						if (!promotion.isImageDownloaded())
						{
							WMCPFileManager.downloadFile(promotion.imageURL, promotion.imagePath);
						}
						if (!promotion.isIconDownloaded())
						{
							WMCPFileManager.downloadFile(promotion.iconURL, promotion.iconPath);
						}
						_promotions.add(promotion);
					}
				}
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				languageArray = _languages;
				promotionsArray = _promotions;
			}
		}

		private static String read(String url) throws Exception
		{
			// The connection is disconnected in finally, even when reading throws.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				InputStream input = conn.getInputStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int size;
				while ((size = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, size);
				}
				input.close();
				// The reply is decoded as UTF-8.
				return output.toString("UTF-8");
			}
			finally
			{
				conn.disconnect();
			}
		}
	}
}
