/*
 * Runs the game activity under Robolectric and prints what the plugin did. It sets up a device
 * with Play services and an Android ID, starts the game five times, delivers one push broadcast
 * shaped like a GCM message, prints the posted notification, then starts the game a sixth time.
 * Each start waits for the serial AsyncTask queue to drain and the main looper to go idle, so
 * server replies have been handled before anything is printed. Dialog and activity-start records
 * build up across starts, so dialogCount tracks how many dialogs are already printed.
 */
package jp.belnevio.jumpingtaputapu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nordavex.pushsdkandroid.GCMCommonUtilities;
import com.nordavex.pushsdkandroid.GCMWebIntroActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * サンプルの実行（テストではない）：Robolectric上でゲームを数回起動し、GCMと同じ形でプッシュを1件届けて
 * もう一度起動し、プラグインのしたことを表示する。プッシュサーバ代役を先に起動しておくこと。
 */

@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Index of the first shown dialog not yet printed; getShownDialogs keeps every dialog shown in
	 * the run, so each start prints only its new ones.
	 */
	private int dialogCount = 0;

	@Test
	public void play() throws Exception {
		//端末：Play開発者サービスあり、ANDROID_IDあり
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// The stub GooglePlayServicesUtil only looks for this package, so installing it makes the
		// plugin see Play services.
		shadowOf(app.getPackageManager()).installPackage(gms);
		// Sent to the server as duid with registrations and logs, as PushServerJobsTest checks.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-0001");

		// Five starts get past the plugin's call-count thresholds: ReviewPopupTest shows the
		// review dialog on the fifth call and NewInfoTest shows news on the third.
		for (int i = 1; i <= 5; i++) {
			start(i);
		}

		//GCMと同じ形でプッシュを届ける
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.setPackage(app.getPackageName());
		push.addCategory(app.getPackageName());
		push.putExtra("message", "新しいステージが追加されました");
		push.putExtra("url", "https://www.push-server.example/news/2.html");
		System.out.println("== プッシュ受信: " + push.getStringExtra("message"));
		app.sendBroadcast(push);
		// Delivers the queued broadcast on the main looper; without this the receiver has not yet
		// posted the notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// vibrate[1] is the vibration length, because GCMPushReceiver builds the pattern as
			// {0, VIBRATION_TIME}; the saved intent shows which activity a tap opens.
			System.out.println("通知: " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ " / アイコン " + app.getResources().getResourceEntryName(n.getSmallIcon().getResId())
				+ " / 振動 " + n.vibrate[1] + "ms / タップで " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}

		// This start comes after the push, so unityPushOnStart finds the flag and URL the receiver
		// saved and opens the pushed page.
		start(6);
	}

	//ゲームを起動して終了し、その間にプラグインがしたことを表示
	private void start(int count) throws Exception {
		System.out.println("== ゲーム起動 " + count + "回目");
		// setup() runs onCreate through onResume, so every plugin call in GameActivity.onCreate
		// has been made when it returns.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs and opens the
		// latch only after the tasks the plugin queued.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		// Then runs their onPostExecute steps, which are posted to the main looper, so any dialogs
		// exist before printing.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("登録ID: " + GCMCommonUtilities.getRegistrationId(app));
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogCount < dialogs.size(); dialogCount++) {
			System.out.println("ダイアログ: " + shadowOf((AlertDialog) dialogs.get(dialogCount)).getTitle());
		}
		Intent started;
		// Drains every activity start recorded since the previous drain, one per loop.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(GCMWebIntroActivity.class.getName())) {
				// Building the activity from the started intent runs its onCreate, so its WebView
				// has loaded a URL to print.
				GCMWebIntroActivity web = Robolectric.buildActivity(GCMWebIntroActivity.class, started).setup().get();
				// GCMWebIntroActivity passes its WebView to setContentView, so it is the only
				// child of the content frame.
				WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
				System.out.println("Activity起動: GCMWebIntroActivity " + shadowOf(webView).getLastLoadedUrl());
			} else {
				System.out.println("Activity起動: " + started);
			}
		}
		// Drives the game through onStop, so each start also sends a stop log.
		game.pause().stop().destroy();
	}
}
