/*
 * Runs registration and start/stop logging against the PushServer from TestSupport, then checks
 * the GCM preferences and what the server received. Registration must store the ID with the app
 * version, skip re-registering while the version is unchanged and register again when it changes.
 * It must store nothing when Play services, the sender ID or the server is missing. setUp empties
 * the server tables, makes a fresh activity, sets the device ID sent as duid and restores the
 * sender ID, which one test changes.
 */
package com.nordavex.pushsdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * プッシュ登録、起動・終了ログ（プッシュサーバ代役に対して）
 */

@RunWith(RobolectricTestRunner.class)
public class PushServerJobsTest extends TestSupport {
	private static final String PKG = "jp.belnevio.jumpingtaputapu";
	private Activity act;
	private Context ctx;

	@Before
	public void setUp() {
		// The server lives for the whole class, so without this its rows would carry over between
		// tests.
		server.devices.clear();
		server.logs.clear();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		ctx = act.getApplicationContext();
		// Sent as duid, so registrations are keyed device-1/PKG in the server's map.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		GCMCommonUtilities.SENDER_ID = "123456789";
	}

	//端末にPlay開発者サービスを入れる
	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// The stub GooglePlayServicesUtil only checks that this package is present.
		shadowOf(ctx.getPackageManager()).installPackage(gms);
	}

	private SharedPreferences gcmPref() {
		return GCMCommonUtilities.getGCMPreferences(ctx);
	}

	@Test
	public void registerOnServerStoresAndSendsRegistrationId() throws Exception {
		installPlayServices();
		GCMCommonUtilities.registerOnServer(act);
		// registerOnServer works on the AsyncTask queue, so its results are visible only after
		// finishBackground.
		finishBackground();
		String regid = gcmPref().getString(GCMCommonUtilities.REGISTRATIONID, "");
		assertTrue(regid.length() > 0);
		// 1 is the app's versionCode, stored beside the ID to notice updates.
		assertEquals(1, gcmPref().getInt(GCMCommonUtilities.PROPERTY_APP_VERSION, 0));
		Map<String, String> row = server.devices.get("device-1/" + PKG);
		assertEquals(regid, row.get("regid"));
		assertEquals(PKG, row.get("pkgname"));

		//同じバージョンなら登録し直さない
		GCMCommonUtilities.registerOnServer(act);
		finishBackground();
		// The stub register gives a new random ID on every call, so an unchanged regid proves no
		// second registration happened.
		assertEquals(regid, GCMCommonUtilities.regid);
		assertEquals(regid, server.devices.get("device-1/" + PKG).get("regid"));

		//バージョンが変われば登録し直す
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(PKG).versionCode = 2;
		GCMCommonUtilities.registerOnServer(act);
		finishBackground();
		String newRegid = gcmPref().getString(GCMCommonUtilities.REGISTRATIONID, "");
		assertNotEquals(regid, newRegid);
		assertEquals(2, gcmPref().getInt(GCMCommonUtilities.PROPERTY_APP_VERSION, 0));
		assertEquals(newRegid, server.devices.get("device-1/" + PKG).get("regid"));
	}

	@Test
	public void registerOnServerStoresNothingWithoutPlayServicesSenderOrServer() throws Exception {
		//Play開発者サービスなし：エラーダイアログ
		GCMCommonUtilities.registerOnServer(act);
		finishBackground();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("", gcmPref().getString(GCMCommonUtilities.REGISTRATIONID, ""));

		//送信者IDなし
		installPlayServices();
		// A null sender ID makes the stub register throw, so no ID is stored or sent.
		GCMCommonUtilities.SENDER_ID = null;
		GCMCommonUtilities.registerOnServer(act);
		finishBackground();
		assertEquals("", gcmPref().getString(GCMCommonUtilities.REGISTRATIONID, ""));
		assertTrue(server.devices.isEmpty());

		//サーバに届かない：IDを残さず、次の起動で登録し直す
		GCMCommonUtilities.SENDER_ID = "123456789";
		server.stop();
		try {
			GCMCommonUtilities.registerOnServer(act);
			finishBackground();
		} finally {
			// Restarts the server even if the call throws, so later tests in the class can reach
			// it.
			server.start();
		}
		assertEquals("", gcmPref().getString(GCMCommonUtilities.REGISTRATIONID, ""));
		GCMCommonUtilities.registerOnServer(act);
		finishBackground();
		// The stored ID must match what the server received, showing the retry sent it.
		assertEquals(gcmPref().getString(GCMCommonUtilities.REGISTRATIONID, ""), server.devices.get("device-1/" + PKG).get("regid"));
	}

	@Test
	public void startAndStopLogsReachServer() {
		// The logs are checked with no finishBackground, so each call must finish its request
		// before returning; STARTAPPFLAG arrives as startflg 1 and STOPAPPFLAG as 0.
		GCMCommonUtilities.insertDevStartLogtoDB("reg-1", ctx, GCMCommonUtilities.STARTAPPFLAG);
		GCMCommonUtilities.insertDevStartLogtoDB("reg-1", ctx, GCMCommonUtilities.STOPAPPFLAG);
		assertEquals(2, server.logs.size());
		assertEquals("1", server.logs.get(0).get("startflg"));
		assertEquals("0", server.logs.get(1).get("startflg"));
		for (Map<String, String> row : server.logs) {
			assertEquals("reg-1", row.get("regid"));
			assertEquals(PKG, row.get("pkgname"));
			// duid comes from the ANDROID_ID set in setUp, not from an argument.
			assertEquals("device-1", row.get("duid"));
		}
	}
}
