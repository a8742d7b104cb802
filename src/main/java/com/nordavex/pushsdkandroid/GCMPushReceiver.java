/*
 * Turns each received push broadcast into a notification. It first saves three values to the
 * shared preferences: that the app is being started from a push, the push URL and the notification
 * ID. unityPushOnStart and GCMWebIntroActivity read these later. It then posts a notification
 * whose tap opens the game activity, with the message extra as text and the app label as title;
 * the icon and vibration come from static settings in GCMCommonUtilities.
 */
package com.nordavex.pushsdkandroid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * GCMプッシュ受信クラス
 */

public class GCMPushReceiver extends BroadcastReceiver {
	/**
	 * Creating a channel again with this ID on every push does not make a second channel.
	 */
	public static final String CHANNEL_ID = "push";

	@Override
	public void onReceive(Context context, Intent intent) {
		String strMessage = intent.getStringExtra("message");
		// A push with no url stores null below, which SharedPreferences treats as removing the
		// key, so GCMWebIntroActivity then falls back to the default URL.
		String strURL = intent.getStringExtra("url");

		//プッシュ起動フラグ、URL、通知IDを保存
		SharedPreferences pref = context.getSharedPreferences(GCMCommonUtilities.PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = pref.edit();
		editor.putString(GCMCommonUtilities.PUSHSTARTFLG, GCMCommonUtilities.PUSHSTARTFROMPUSHFLG);
		editor.putString(GCMCommonUtilities.PUSHURL, strURL);
		editor.putInt(GCMCommonUtilities.NOTIFICATION, GCMCommonUtilities.NOTIFICATIONID);
		// commit() writes synchronously, so the values are stored before the notification can be
		// tapped.
		editor.commit();

		//タップでゲームのActivityを起動（ゲーム未起動ならアプリの起動Activity）
		Intent startIntent;
		// A static field, so it is null in a fresh process until the game sets it again; then the
		// app's launch intent is used, as PushReceiverTest checks.
		if (GCMCommonUtilities.STARTUSINGACTIVITY != null) {
			startIntent = new Intent(context, GCMCommonUtilities.STARTUSINGACTIVITY);
		} else {
			startIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it each
		// time; from Android 12 on, FLAG_IMMUTABLE or FLAG_MUTABLE must be given.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//通知アイコン（ID、なければ名前、なければアプリのアイコン）
		int icon = GCMCommonUtilities.NOTIFICATION_ICON;
		// Example: NOTIFICATION_ICON 0 and name pushicon looks up the drawable pushicon;
		// getIdentifier returns 0 when no such drawable exists, so the next check falls back to
		// the app icon.
		if (icon == 0 && GCMCommonUtilities.NOTIFICATION_ICON_NAME != null) {
			icon = context.getResources().getIdentifier(GCMCommonUtilities.NOTIFICATION_ICON_NAME, "drawable", context.getPackageName());
		}
		if (icon == 0) {
			icon = context.getApplicationInfo().icon;
		}

		// The pattern is {delay, on, off, ...} in ms, so {0, 300} vibrates at once for 300 ms.
		long[] vibration = new long[] {0, GCMCommonUtilities.VIBRATION_TIME};
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android 8.0 the channel's vibration applies instead of setVibrate. A channel's
		// settings cannot be changed once it exists, so the first VIBRATION_TIME used on a device
		// stays in force.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "お知らせ", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setVibrationPattern(vibration);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(icon)
			.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
			.setContentText(strMessage)
			.setContentIntent(contentIntent)
			.setVibrate(vibration)
			.setAutoCancel(true);
		// Every push uses the same NOTIFICATIONID, so a new push replaces the previous
		// notification instead of adding one.
		notificationManager.notify(GCMCommonUtilities.NOTIFICATIONID, builder.build());
	}
}
