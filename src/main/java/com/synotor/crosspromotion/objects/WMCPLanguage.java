/*
 * Builds a language-and-URL pair either from a JSON object or from the current row of a database
 * cursor. Both factories print any exception and return null, so callers must check for null.
 */
package com.synotor.crosspromotion.objects;

import android.database.Cursor;

import org.json.JSONObject;

public class WMCPLanguage
{
	// URL metadata
	public static final String JSON_KEY_APP_URL_LANGUAGE = "language";
	public static final String JSON_KEY_APP_URL_URL = "url";

	public String language;
	public String url;

	public static WMCPLanguage initWithJSON(JSONObject jsonObject)
	{
		try
		{
			WMCPLanguage wmcpLanguage = new WMCPLanguage();
			wmcpLanguage.language = jsonObject.getString(JSON_KEY_APP_URL_LANGUAGE);
			wmcpLanguage.url = jsonObject.getString(JSON_KEY_APP_URL_URL);

			return wmcpLanguage;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static WMCPLanguage initWithCursor(Cursor cursor)
	{
		try
		{
			WMCPLanguage wmcpLanguage = new WMCPLanguage();
			// Reads the current cursor row; here the language comes from the "name" column, unlike
			// the JSON key "language".
			wmcpLanguage.language = cursor.getString(cursor.getColumnIndex("name"));
			wmcpLanguage.url = cursor.getString(cursor.getColumnIndex("url"));

			return wmcpLanguage;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
