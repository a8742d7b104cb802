/*
 * Calls the plugin the way the game's own script does. onCreate sets the sender ID, icon name and
 * vibration time, and names this activity as the one a notification opens. It then registers for
 * pushes, logs the start, and runs the push-start, news, review and web-page checks; onStop logs
 * the stop.
 */
package jp.belnevio.jumpingtaputapu;

import android.app.Activity;
import android.os.Bundle;

import com.nordavex.pushsdkandroid.GCMCommonUtilities;

/**
 * サンプル：ゲーム本体（Unity）のActivityの代役。ゲームのスクリプトと同じ呼び出しをする。
 */

public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//ゲームの設定
		GCMCommonUtilities.SENDER_ID = "123456789012";
		GCMCommonUtilities.NOTIFICATION_ICON_NAME = "pushicon";
		GCMCommonUtilities.VIBRATION_TIME = 300;
		GCMCommonUtilities.unitySetSTARTUSINGACTIVITY(this);

		//プッシュ登録と起動ログ
		GCMCommonUtilities.registerOnServer(this);
		// registerOnServer finishes on the AsyncTask queue, so the ID read here may not yet be the
		// one being registered.
		GCMCommonUtilities.insertDevStartLogtoDB(GCMCommonUtilities.getRegistrationId(getApplicationContext()), this, GCMCommonUtilities.STARTAPPFLAG);

		//プッシュからの起動、お知らせ、レビュー、Webページ
		GCMCommonUtilities.unityPushOnStart(this, this);
		GCMCommonUtilities.unityShowNewInfo(this, this);
		GCMCommonUtilities.unityShowReviewPopup(this, this);
		GCMCommonUtilities.unityShowWebView(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		//終了ログ
		GCMCommonUtilities.insertDevStartLogtoDB(GCMCommonUtilities.getRegistrationId(getApplicationContext()), this, GCMCommonUtilities.STOPAPPFLAG);
	}
}
