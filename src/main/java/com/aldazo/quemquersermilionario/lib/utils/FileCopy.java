/*
 * Writes files into the app's folder under external storage: copyImg copies a raw resource once,
 * downloadFile always fetches fresh into a fixed temp name, and downloadImg fetches into a
 * per-folder cache keyed by file name. The two download methods share the same steps: ensure the
 * folder exists, connect, compare the reported length with free space, stream in 4096-byte chunks,
 * and on any exception delete the partial file and return null. The methods are static and need no
 * instance.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.aldazo.quemquersermilionario.lib.classes.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileCopy {
	/**
	 * Single shared instance returned by Instance(); the constructor is private so no other can be
	 * made.
	 */
	private static final FileCopy instance = new FileCopy();

    private FileCopy(){
	}

    public static FileCopy Instance(){
        return instance;
    }

    public static File copyImg(Context context, int id) {
        FileOutputStream output = null;
        InputStream input = null;
        // The target name does not depend on id, so once logo.png exists it is returned unchanged
        // without reading the resource.
        File file = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+ App.getContext().getPackageName()+"/icone/"+"logo.png");
        File dir = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+ App.getContext().getPackageName()+"/icone/");
        if (!file.exists()){
            if(!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // Opening the output before the resource means a failure here leaves no file to
                // delete.
                output = new FileOutputStream(file);
                input = context.getResources().openRawResource(id);
                byte[] buffer = new byte[1024];
                int size;
                // read returns -1 at end of stream; only the size bytes actually read are written
                // from each 1024-byte chunk.
                while ( (size = input.read(buffer)) != -1 ) {
                    output.write( buffer, 0, size );
                }
            } catch (FileNotFoundException e) {
                Log.e("OMG", "can't copy", e);
            } catch (IOException e) {
                Log.e("OMG", "can't copy", e);
                // A read or write error deletes the partial file so the exists check lets the next
                // call retry.
                file.delete();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // Ignore ...
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        // Ignore ...
                    }
                }
            }
        }
        // The File is returned even when copying failed, so callers can check exists() themselves.
        return file;
    }
	/**
	 * Always writes to the same temp.<extension> file. It is deleted first, so content from an
	 * earlier download is not returned as the result of this one. Returns null when the download
	 * fails.
	 */
	public static Uri downloadFile(Uri p_url, String extension) {
		InputStream input = null;
		FileOutputStream fOut = null;
		// Only the extension varies, so each call overwrites the same file and the returned Uri
		// points to the latest download.
		File tempFile = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+ App.getContext().getPackageName()+"/video/"+"temp."+extension);
		File dir = new File(Environment.getExternalStorageDirectory()+"/Android/data/"+ App.getContext().getPackageName()+"/video/");
		if(!dir.exists()) {
			dir.mkdirs();
		}

		if(tempFile.exists()) {
			try {
				tempFile.delete();
			} catch(Exception e) {
				// Ignore ...
			}
		}

		try {
			URL url = new URL(p_url.toString());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			// Only the connect phase has the 10 s limit; reading the body has no timeout set here.
			conn.setConnectTimeout(10000);// 10s

			conn.connect();

			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Free space is available blocks times block size, e.g. 1000 blocks of 4096 bytes
			// gives 4,096,000 bytes, and a 5,000,000-byte body would return null.
			double sdAvailSize = (double) stat.getAvailableBlocks()
					* (double) stat.getBlockSize();

			// getContentLength returns -1 when the server sends no length, and then the space
			// check always passes.
			int fileLength = conn.getContentLength();
			if(sdAvailSize < fileLength) {
				return null;
			}

			input = conn.getInputStream();
			fOut = new FileOutputStream(tempFile.getAbsolutePath());


			int size;
			byte[] buffer = new byte[4096];
			while ( (size = input.read(buffer)) != -1 ) {
				fOut.write( buffer, 0, size );
			}

			fOut.flush();
			// Closed here so the data is complete before returning; the second close in finally is
			// harmless.
			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partial download so a failure never returns stale or truncated content.
			tempFile.delete();
			return null;
		} finally {
			try { if (input != null) input.close(); } catch (IOException e) {}
			try { if (fOut != null) fOut.close(); } catch (IOException e) {}
		}

		return Uri.fromFile(tempFile);
	}

	public static String downloadImg(String p_url) {
		return downloadImg(p_url, "cross_app");
	}

	/**
	 * Returns "" for an empty URL and null when space is short or the download fails. Otherwise it
	 * returns the local path.
	 */
	public static String downloadImg(String p_url, String targetFolder) {
		// An empty URL returns "" rather than null, so callers can tell it apart from a failed
		// download.
		if (Utils.isEmpty(p_url)) {
			return "";
		}

		InputStream input = null;
		FileOutputStream fOut = null;

		// The last path segment names the file, e.g. "a/b/pic.png" gives "pic.png", so two URLs
		// ending in the same name share one cached file.
		String[] separated = p_url.split("/");
		String fileName;

		if (targetFolder.equals("me")) {
			// The "me" folder always uses one fixed name, so once written, later URLs for it are
			// served from that file.
			fileName = "me.png";
		} else {
			fileName = separated[separated.length - 1];
		}

		File tempFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + App.getContext().getPackageName() + "/" + targetFolder + "/" + fileName);
		File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + App.getContext().getPackageName() + "/" + targetFolder + "/");

		if(!dir.exists()) {
			dir.mkdirs();
		}

		// A cached file short-circuits the network entirely and its path is returned as is.
		if (tempFile.exists()) {
			return tempFile.getAbsolutePath();
		}

		try {
			URL url = new URL(p_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setConnectTimeout(10000);// 10s

			conn.connect();

			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();

			int fileLength = conn.getContentLength();

			// Same free-space rule as downloadFile: a length of -1 skips this check.
			if (sdAvailSize < fileLength) {
				return null;
			}

			input = conn.getInputStream();
			fOut = new FileOutputStream(tempFile.getAbsolutePath());

			int size;
			byte[] buffer = new byte[4096];

			while ((size = input.read(buffer)) != -1) {
				fOut.write( buffer, 0, size );
			}

			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial file keeps the exists check above from returning a truncated
			// image later.
			tempFile.delete();
			return null;
		} finally {
			try { if (input != null) input.close(); } catch (IOException e) {}
			try { if (fOut != null) fOut.close(); } catch (IOException e) {}
		}

		return tempFile.getAbsolutePath();
	}
}
