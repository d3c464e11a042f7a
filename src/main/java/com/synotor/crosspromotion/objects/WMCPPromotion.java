/*
 * Parses one cross-promotion ad from server JSON, then downloads its banner image and icon into
 * local files and reports readiness through preference timestamps. initWithJSON picks the image
 * size from the shared static ScreenIncrement and derives each local file path from the last
 * segment of its URL, so ScreenIncrement must be set before parsing. downloadImage and
 * downloadIcon skip the network when the file already exists and otherwise start a background task
 * on the thread pool; both that task's completion and the existing-file case save the current time
 * under the matching READY key. The existence checks and delete methods work only on those derived
 * paths.
 */
package com.synotor.crosspromotion.objects;

import android.content.Context;
import android.os.AsyncTask;

import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.crosspromotion.utils.WMCPFileManager;
import com.synotor.crosspromotion.utils.WMCPPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class WMCPPromotion
{
	public enum ScreenType
	{
		SMALL,
		MEDIUM,
		BIG
	}

	// Ad metadata
	public static final String JSON_ID = "destinationAd";
	public static final String JSON_AD = "ad";
	public static final String JSON_AD_TEXT = "text";
	public static final String JSON_AD_BONUS = "bonusAmount";
	public static final String JSON_AD_BONUS_TEXT = "bonusText";
	public static final String JSON_AD_BONUS_ACTIVE = "bonusActive";
	public static final String JSON_IMAGE = "images";
	public static final String JSON_IMAGE_SIZE_SMALL = "small";
	public static final String JSON_IMAGE_SIZE_MEDIUM = "medium";
	public static final String JSON_IMAGE_SIZE_BIG = "big";
	public static final String JSON_ICON = "icons";
	public static final String JSON_APP = "app";
	public static final String JSON_APP_NAME = "name";

	// URL metadata
	public static final String JSON_URL = "urls";
	public static final String JSON_URL_LINK = "url";
	public static final String JSON_PRIORIDADE = "priority";

	// ---- Properties ----

	public static ScreenType ScreenIncrement = ScreenType.MEDIUM;
	public int ID;
	public String name;
	public String appURL;
	public String text;
	public int bonus;
	public boolean bonusActive;
	public String bonusText;
	public int prioridade;
	public String imageURL;
	public String iconURL;
	public String imagePath;
	public String iconPath;

	/**
	 * Per-object guards read by downloadImage and downloadIcon; each is set before its task starts
	 * and rewritten in that task's onPostExecute.
	 */
	private boolean imageIsDownloading = false;
	private boolean iconIsDownloading = false;

	// ---- Functions ----

	public static WMCPPromotion initWithJSON(Context context, JSONObject jsonObject)
	{
		try
		{
			WMCPPromotion cpPromotion = new WMCPPromotion();

			cpPromotion.ID = (jsonObject.has(JSON_ID))
					? jsonObject.getInt(JSON_ID)
					: 0;

			cpPromotion.name = (jsonObject.has(JSON_APP)) ?
					(jsonObject.getJSONObject(JSON_APP).has(JSON_APP_NAME))
							? jsonObject.getJSONObject(JSON_APP).getString(JSON_APP_NAME)
							: ""
					: "";

			// "urls" is required: getJSONArray throws when it is missing, which lands in the catch
			// and returns null. Only the first entry's "url" is used.
			JSONArray urlArray = jsonObject.getJSONArray(JSON_URL);
			if (urlArray != null && urlArray.length() > 0)
			{
				cpPromotion.appURL = urlArray.getJSONObject(0).getString(JSON_URL_LINK);
			}
			else
			{
				cpPromotion.appURL = "";
			}

			cpPromotion.text = (jsonObject.getJSONObject(JSON_AD).has(JSON_AD_TEXT)) ?
					jsonObject.getJSONObject(JSON_AD).getString(JSON_AD_TEXT)
					: "";
			cpPromotion.bonus = (jsonObject.getJSONObject(JSON_AD).has(JSON_AD_BONUS)) ?
					jsonObject.getJSONObject(JSON_AD).getInt(JSON_AD_BONUS)
					: 0;
			// Lower values get more weight when an ad is picked at random; a missing priority
			// defaults to 0.
			cpPromotion.prioridade = (jsonObject.has(JSON_PRIORIDADE)) ?
					jsonObject.getInt(JSON_PRIORIDADE)
					: 0;

			String imgSize;
			switch (ScreenIncrement)
			{
				case SMALL:
					imgSize = JSON_IMAGE_SIZE_SMALL;
					break;

				case BIG:
					imgSize = JSON_IMAGE_SIZE_BIG;
					break;

				default:
					imgSize = JSON_IMAGE_SIZE_MEDIUM;
					break;
			}

			// Unlike the optional fields above, "ad" with its "images" and "icons" objects holding
			// the chosen size key, plus "bonusActive", must all be present or the whole parse
			// returns null.
			cpPromotion.imageURL = jsonObject.getJSONObject(JSON_AD).getJSONObject(JSON_IMAGE).getString(imgSize);
			cpPromotion.iconURL = jsonObject.getJSONObject(JSON_AD).getJSONObject(JSON_ICON).getString(imgSize);

			// Only the integer 1 counts as active; any other number gives false.
			cpPromotion.bonusActive = (jsonObject.getJSONObject(JSON_AD).getInt(JSON_AD_BONUS_ACTIVE) == 1);
			cpPromotion.bonusText = (jsonObject.getJSONObject(JSON_AD).has(JSON_AD_BONUS_TEXT)) ?
					jsonObject.getJSONObject(JSON_AD).getString(JSON_AD_BONUS_TEXT)
					: "";

			// set paths
			String[] urlParts = cpPromotion.imageURL.split("/");
			// Example: an imageURL ending in "/promo/banner.png" splits to a last part
			// "banner.png", giving the folder path plus "image_banner.png"; the prefixes keep an
			// image and an icon with the same file name apart.
			cpPromotion.imagePath = WMCPFileManager.getFolderPath(context) + "image_" + urlParts[urlParts.length - 1];
			urlParts = cpPromotion.iconURL.split("/");
			cpPromotion.iconPath = WMCPFileManager.getFolderPath(context) + "icon_" + urlParts[urlParts.length - 1];

			return cpPromotion;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	// ----

	public void downloadImage()
	{
		// The flag only blocks a second concurrent download from this object. An existing file
		// just refreshes the WMCP_IMAGE_READY timestamp.
		if (!Utils.isEmpty(imageURL) && !imageIsDownloading)
		{
			if (WMCPFileManager.fileExists(null, imagePath))
			{
				WMCPPreferences.saveValue(WMCPPreferences.WMCP_IMAGE_READY, System.currentTimeMillis());
			}
			else
			{
				imageIsDownloading = true;
				new ImageDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void downloadIcon()
	{
		// Same flow as downloadImage, using the icon URL, path, flag and WMCP_ICON_READY key.
		if (!Utils.isEmpty(iconURL) && !iconIsDownloading)
		{
			if (WMCPFileManager.fileExists(null, iconPath))
			{
				WMCPPreferences.saveValue(WMCPPreferences.WMCP_ICON_READY, System.currentTimeMillis());
			}
			else
			{
				iconIsDownloading = true;
				new IconDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void deleteImage()
	{
		WMCPFileManager.deleteFile(imagePath);
	}

	public void deleteIcon()
	{
		WMCPFileManager.deleteFile(iconPath);
	}

	// ----

	public boolean isImageDownloaded()
	{
		return WMCPFileManager.fileExists(null, imagePath);
	}

	public boolean isIconDownloaded()
	{
		return WMCPFileManager.fileExists(null, iconPath);
	}

	// ---- Download Image Tasks ----

	private class ImageDownloadTask extends AsyncTask<String, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			return WMCPFileManager.downloadFile(imageURL, imagePath);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// After this the flag is true only if the download reported success; the READY
			// timestamp is saved either way.
			imageIsDownloading = (result != null && result);
			WMCPPreferences.saveValue(WMCPPreferences.WMCP_IMAGE_READY, System.currentTimeMillis());
		}
	}

	private class IconDownloadTask extends AsyncTask<String, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			return WMCPFileManager.downloadFile(iconURL, iconPath);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			iconIsDownloading = (result != null && result);
			WMCPPreferences.saveValue(WMCPPreferences.WMCP_ICON_READY, System.currentTimeMillis());
		}
	}
}
