/*
 * Checks which URL GCMWebIntroActivity loads when unityShowWebView starts it: the default URL when
 * no push URL is saved, and a saved push URL exactly once. loadedUrl is shared with
 * PushReceiverTest; it builds the activity from the started intent and reads the URL its WebView
 * loaded.
 */
package com.nordavex.pushsdkandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WebView表示
 */

@RunWith(RobolectricTestRunner.class)
public class WebIntroActivityTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	//起動されたIntentからGCMWebIntroActivityを作り、読み込んだURLを返す
	static String loadedUrl(Intent started) {
		assertEquals(GCMWebIntroActivity.class.getName(), started.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(GCMWebIntroActivity.class, started).setup().get();
		// setContentView makes the WebView the only child of the content frame.
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void showWebViewLoadsDefaultUrl() {
		GCMCommonUtilities.unityShowWebView(act);
		assertEquals(GCMCommonUtilities.getDefaultURL(), loadedUrl(shadowOf(act).getNextStartedActivity()));
	}

	@Test
	public void pushUrlLoadsOnce() {
		act.getSharedPreferences(GCMCommonUtilities.PREF_KEY, Context.MODE_PRIVATE).edit()
			.putString(GCMCommonUtilities.PUSHURL, "http://www.push-server.example/news/9").commit();
		GCMCommonUtilities.unityShowWebView(act);
		assertEquals("http://www.push-server.example/news/9", loadedUrl(shadowOf(act).getNextStartedActivity()));
		// The first activity removed the saved URL, so this one falls back to the default.
		GCMCommonUtilities.unityShowWebView(act);
		assertEquals(GCMCommonUtilities.getDefaultURL(), loadedUrl(shadowOf(act).getNextStartedActivity()));
	}
}
