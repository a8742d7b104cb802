/*
 * Shared setup for tests that talk to PushServer. The server starts once before a subclass's tests
 * with an empty temporary news file and stops after them, and tests reach it through the static
 * fields.
 */
package com.nordavex.pushsdkandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import pushserver.PushServer;

/**
 * テスト共通：プッシュサーバ代役の起動（継承したテストクラスで）、ボタン操作と非同期処理の完了待ち
 */

public abstract class TestSupport {
	static Path newsFile;
	static PushServer server;

	//お知らせファイルを作りサーバを起動
	@BeforeClass
	public static void startServer() throws IOException {
		newsFile = Files.createTempFile("news", ".csv");
		server = new PushServer(newsFile);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	//ダイアログのボタンを押す
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The dialog passes the click to its listener through a main-thread message, so the looper
		// must run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	//AsyncTaskの完了を待ち、結果をUIスレッドで処理
	static void finishBackground() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails the test after 30 seconds instead of hanging if a background task never ends.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
