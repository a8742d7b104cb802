/*
 * Shows one page in a full-screen WebView. The page is the URL a push saved, which is removed
 * after reading so it loads only once, or the default URL from GCMCommonUtilities when none is
 * saved.
 */
package com.nordavex.pushsdkandroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * WebView表示Activity
 */

public class GCMWebIntroActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//プッシュのURL、なければDefault URL
		SharedPreferences pref = getSharedPreferences(GCMCommonUtilities.PREF_KEY, Context.MODE_PRIVATE);
		String strURL = pref.getString(GCMCommonUtilities.PUSHURL, "");
		if (strURL.length() == 0) {
			strURL = GCMCommonUtilities.getDefaultURL();
		} else {
			SharedPreferences.Editor editor;
			editor = pref.edit();
			// Removing the key makes the next opening fall back to the default URL, as
			// WebIntroActivityTest checks.
			editor.remove(GCMCommonUtilities.PUSHURL);
			editor.commit();
		}

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(strURL);
	}
}
