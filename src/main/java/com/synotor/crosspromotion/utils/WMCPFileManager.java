/*
 * Keeps cross-promotion files in a crosspromotion folder under the app's files directory and
 * downloads them there. getFolderPath gives the base for the paths; downloadFile writes to a .tmp
 * file beside the target and then renames it. fileExists and deleteFile work on those same
 * absolute paths.
 */
package com.synotor.crosspromotion.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Promotion images and icons, kept as files in the app's private storage.
 */
public class WMCPFileManager
{
	private static final String FOLDER_NAME = "crosspromotion";

	private WMCPFileManager() {}

	/**
	 * The cache folder, created if missing, ending in "/". A null context falls back to
	 * WMCPPreferences.appContext.
	 */
	public static String getFolderPath(Context context)
	{
		if (context == null)
		{
			context = WMCPPreferences.appContext;
		}
		File folder = new File(context.getFilesDir(), FOLDER_NAME);
		// The result of mkdirs is not checked; it returns false when the folder already exists,
		// which is the usual case.
		folder.mkdirs();
		// The trailing slash lets callers append a file name directly.
		return folder.getAbsolutePath() + "/";
	}

	/**
	 * path is absolute (from getFolderPath), so the context is not needed and may be null.
	 */
	public static boolean fileExists(Context context, String path)
	{
		// A null path counts as absent.
		return path != null && new File(path).exists();
	}

	public static boolean deleteFile(String path)
	{
		return path != null && new File(path).delete();
	}

	/**
	 * Downloads into a temporary file that is renamed to path only when complete, so a file at
	 * path is always whole. Returns false on any failure.
	 */
	public static boolean downloadFile(String url, String path)
	{
		// The temporary file sits beside the target, so the rename stays within one folder.
		File tempFile = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			InputStream input = conn.getInputStream();
			OutputStream output = new FileOutputStream(tempFile);
			try
			{
				byte[] buffer = new byte[4096];
				int size;
				while ((size = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, size);
				}
			}
			finally
			{
				// The output is closed before the rename, so every byte is written to the
				// temporary file first.
				output.close();
				input.close();
			}

			return tempFile.renameTo(new File(path));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any partial temporary file is removed.
			tempFile.delete();
			return false;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
