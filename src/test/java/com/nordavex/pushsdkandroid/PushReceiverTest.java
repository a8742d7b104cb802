/*
 * Feeds GCMPushReceiver a broadcast shaped like a GCM message and checks the notification, the
 * saved preferences, and the fallbacks when the game has set no activity or icon name. It also
 * checks that unityPushOnStart, run after a push, opens the pushed page, clears the notification
 * and resets the push-start flag, so the next start does nothing. setUp rewrites the static
 * GCMCommonUtilities settings before each test, since one test sets some of them to null.
 */
package com.nordavex.pushsdkandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * プッシュ通知、プッシュからの起動
 */

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	/**
	 * Package the app runs as; the broadcast is addressed to it and the receiver looks up the icon
	 * in it.
	 */
	private static final String PKG = "jp.belnevio.jumpingtaputapu";
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences pref = act.getSharedPreferences(GCMCommonUtilities.PREF_KEY, Context.MODE_PRIVATE);
	private final NotificationManager manager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		//ゲームの設定
		GCMCommonUtilities.unitySetSTARTUSINGACTIVITY(act);
		GCMCommonUtilities.NOTIFICATION_ICON_NAME = "pushicon";
		GCMCommonUtilities.VIBRATION_TIME = 500;
		// A non-default ID, so the assertions show that both the stored and the posted ID come
		// from this field.
		GCMCommonUtilities.NOTIFICATIONID = 3;
	}

	//GCMと同じ形でプッシュを届ける
	private Notification push(String message, String url) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(PKG);
		intent.addCategory(PKG);
		intent.putExtra("message", message);
		intent.putExtra("url", url);
		act.sendBroadcast(intent);
		// Delivers the queued broadcast on the main looper before reading notifications.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Exactly one, since the receiver always posts under NOTIFICATIONID and a second push
		// would replace it.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void pushPostsNotificationOpeningGame() {
		Notification n = push("ステージ追加！", "http://www.push-server.example/news/5");
		assertEquals("ステージ追加！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(act.getResources().getIdentifier("pushicon", "drawable", PKG), n.getSmallIcon().getResId());
		// No delay, then VIBRATION_TIME of 500 from setUp.
		assertArrayEquals(new long[] {0, 500}, n.vibrate);
		assertEquals(act.getClass().getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(GCMCommonUtilities.PUSHSTARTFROMPUSHFLG, pref.getString(GCMCommonUtilities.PUSHSTARTFLG, ""));
		assertEquals("http://www.push-server.example/news/5", pref.getString(GCMCommonUtilities.PUSHURL, ""));
		// The stored ID is 3, and the notification is posted under that same ID.
		assertEquals(3, pref.getInt(GCMCommonUtilities.NOTIFICATION, 0));
		assertNotEquals(null, shadowOf(manager).getNotification(3));
	}

	@Test
	public void pushWithoutGameRunningOpensLaunchActivity() {
		// Acts like a fresh process: with no start activity a tap opens the app's launch activity,
		// and with no icon name the app icon is used.
		GCMCommonUtilities.STARTUSINGACTIVITY = null;
		GCMCommonUtilities.NOTIFICATION_ICON_NAME = null;
		Notification n = push("お知らせ", "http://www.push-server.example/news/6");
		// getLaunchIntentForPackage resolves to this app's GameActivity, so that is what a tap
		// opens.
		assertEquals("jp.belnevio.jumpingtaputapu.GameActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(act.getApplicationInfo().icon, n.getSmallIcon().getResId());
	}

	@Test
	public void pushOnStartOpensPushPageAndCancelsNotification() {
		push("ステージ追加！", "http://www.push-server.example/news/5");
		// Reads the push flag and URL the receiver just saved.
		GCMCommonUtilities.unityPushOnStart(act, act);
		// loadedUrl builds the started GCMWebIntroActivity, which reads and removes the saved URL.
		assertEquals("http://www.push-server.example/news/5", WebIntroActivityTest.loadedUrl(shadowOf(act).getNextStartedActivity()));
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		// The flag is back to PUSHSTARTNOTFROMPUSHFLG, which is why the second call below starts
		// nothing.
		assertEquals(GCMCommonUtilities.PUSHSTARTNOTFROMPUSHFLG, pref.getString(GCMCommonUtilities.PUSHSTARTFLG, ""));

		//次の起動では何もしない
		GCMCommonUtilities.unityPushOnStart(act, act);
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
