/*
 * Checks when the news dialog appears, driving unityShowNewInfo against the PushServer started by
 * TestSupport. That server answers getnewinfo with the app's highest-numbered record in newsFile.
 * Each call resets the dialog record, waits for the background fetch and returns the dialog shown,
 * if any. The tests pin down four rules: nothing shows on the first two calls, a news number and
 * INFOCOUNT decide when news shows, malformed records show nothing, and the button choices are
 * kept in INFOPOPUPFLG.
 */
package com.nordavex.pushsdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * お知らせポップアップ（プッシュサーバ代役のお知らせ）
 */

@RunWith(RobolectricTestRunner.class)
public class NewInfoTest extends TestSupport {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences pref = act.getSharedPreferences(GCMCommonUtilities.PREF_KEY, Context.MODE_PRIVATE);

	//サーバのお知らせを書く
	private static void news(String records) throws Exception {
		// Replaces the whole file, so the server then has only the given records.
		Files.write(newsFile, records.getBytes(StandardCharsets.UTF_8));
	}

	//1回呼び、そこで出たダイアログ（なければnull）を返す
	private AlertDialog call() throws Exception {
		// Clears the latest-dialog record first, so a call that shows nothing returns null rather
		// than an earlier dialog.
		ShadowAlertDialog.reset();
		GCMCommonUtilities.unityShowNewInfo(act, act);
		// Waits for the AsyncTaskThread fetch and runs its onPostExecute, which shows the dialog.
		finishBackground();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void thirdCallShowsNewsFromServer() throws Exception {
		news("jp.belnevio.jumpingtaputapu,1,x,新機能,新しいステージ追加,x,http://www.push-server.example/news/1\n");
		// The first two calls show nothing and leave INFOCOUNT at 0; only the third uses the
		// server's news.
		assertNull(call());
		assertNull(call());
		assertEquals(0, pref.getInt(GCMCommonUtilities.INFOCOUNT, 0));
		AlertDialog dialog = call();
		// Record fields after the package are number, unused, title, message, unused, url; title
		// and message fill the dialog.
		assertEquals("新機能", shadowOf(dialog).getTitle());
		assertEquals("新しいステージ追加", shadowOf(dialog).getMessage());
	}

	@Test
	public void newsCountsDecideWhenNewsShows() throws Exception {
		// Only another package's news, so the server answers 0; the third call shows nothing yet
		// sets INFOCOUNT to 1.
		news("other.app,1,x,他アプリ,他,x,http://www.push-server.example/other\n");
		call();
		call();
		assertNull(call());
		assertEquals(1, pref.getInt(GCMCommonUtilities.INFOCOUNT, 0));

		//新着回数1,2,5で表示、3,4は表示しない
		news("jp.belnevio.jumpingtaputapu,3,x,タイトル,本文,x,http://www.push-server.example/news/3\n");
		String shown = "";
		// Records o for a shown dialog and - for none, so all five outcomes compare in one
		// assertion.
		for (int i = 1; i <= 5; i++) {
			shown += call() == null ? "-" : "o";
		}
		assertEquals("oo--o", shown);

		//番号が上がれば回数をリセットしてすぐ表示
		news("jp.belnevio.jumpingtaputapu,4,x,次,本文,x,http://www.push-server.example/news/4\n");
		assertEquals("次", shadowOf(call()).getTitle());
		assertEquals(1, pref.getInt(GCMCommonUtilities.INFOCOUNT, 0));
	}

	@Test
	public void brokenNewsShowsNothing() throws Exception {
		// Two calls first, so the next call is one that reads the server's answer.
		call();
		call();
		//番号が数字でない・項目が足りない応答
		news("jp.belnevio.jumpingtaputapu,a,x,タイトル,本文,x,http://www.push-server.example/news/a\n");
		assertNull(call());
		news("jp.belnevio.jumpingtaputapu,2,x,タイトル\n");
		assertNull(call());
	}

	@Test
	public void newsButtonsKeepTheirRules() throws Exception {
		news("jp.belnevio.jumpingtaputapu,1,x,タイトル,本文,x,http://www.push-server.example/news/1\n");
		call();
		call();
		//URLを開くボタン
		press(call(), DialogInterface.BUTTON_NEGATIVE);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("http://www.push-server.example/news/1", intent.getDataString());
		// INFOPOPUPFLG becomes 1, and the next call shows nothing even though the news is
		// unchanged.
		assertEquals(1, pref.getInt(GCMCommonUtilities.INFOPOPUPFLG, 0));
		assertNull(call());

		//以降表示しない：新しいお知らせも出さない
		news("jp.belnevio.jumpingtaputapu,2,x,タイトル2,本文,x,http://www.push-server.example/news/2\n");
		// call() must return a dialog here, so a higher number shows again even after the URL
		// button set INFOPOPUPFLG.
		press(call(), DialogInterface.BUTTON_NEUTRAL);
		news("jp.belnevio.jumpingtaputapu,3,x,タイトル3,本文,x,http://www.push-server.example/news/3\n");
		assertNull(call());
		assertNull(call());
	}
}
