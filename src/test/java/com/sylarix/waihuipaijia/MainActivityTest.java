/*
 * Runs MainActivity under Robolectric against SearchPageServer, which is fed a temporary data file
 * written before each test. Starting that server points the JVM's HTTP proxy settings at it, so
 * every query the activity sends is answered from those rows. After each action, AppStart.await
 * waits for the activity's newest worker thread and idles the main looper before tv_title is read.
 * The tests cover the first load, choosing a currency or a day, empty results, network failure,
 * overlapping loads and the menu and back-key dialogs.
 */
package com.sylarix.waihuipaijia;

import static com.sylarix.waihuipaijia.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import searchpage.SearchPageServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final LocalDate today = LocalDate.now();
	private final LocalDate yesterday = today.minusDays(1);
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		File data = tmp.newFile();
		// 美元 has two rows today at different times, so the later 10:30 time must appear, and a row
		// from yesterday that a query for today must leave out.
		Files.write(data.toPath(), Arrays.asList(
				today + " 09:30:00,1314,英镑,920.15,891.54,926.93,926.93,918.12",
				today + " 09:30:00,1316,美元,704.95,699.21,707.92,707.92,705.77",
				today + " 10:30:00,1316,美元,705.10,699.36,708.07,708.07,705.77",
				yesterday + " 09:30:00,1316,美元,701.11,695.42,704.06,704.06,702.30"), StandardCharsets.UTF_8);
		server = SearchPageServer.start(data.getPath());
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Robolectric.setupActivity triggers the first load, and await blocks until its text is shown.
	 */
	private MainActivity launch() throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		await(activity);
		return activity;
	}

	private static String shown(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the work that the click posts to the main looper run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openShowsTodaysRowsForAllCurrencies() throws Exception {
		MainActivity activity = launch();
		String text = shown(activity);
		assertTrue(text, text.contains("货币名称：英镑\n现汇买入价：920.15\n"));
		assertTrue(text, text.contains("发布时间：" + today + " 10:30:00"));
		// 701.11 is only in yesterday's row, which falls outside a query for today.
		assertFalse(text, text.contains("701.11"));
		assertEquals(0, ((Spinner) activity.findViewById(R.id.sp_gongsi)).getSelectedItemPosition());
		assertEquals(today.getDayOfMonth(), ((DatePicker) activity.findViewById(R.id.et_search)).getDayOfMonth());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("获取数据中...", shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
	}

	@Test
	public void overlappingLoadsCloseEveryProgressDialog() throws Exception {
		MainActivity activity = launch();
		CountDownLatch answer = new CountDownLatch(1);
		// This server holds every request until the latch is released, and then answers 200 with
		// an empty body.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		slow.start();
		// With only the proxy port changed, both loadData calls go to the slow server, so the
		// second call starts while the first worker is still blocked.
		System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
		activity.loadData();
		Thread first = ReflectionHelpers.getField(activity, "thread");
		activity.loadData();
		answer.countDown();
		first.join(10000);
		// The first worker is joined by hand because await only follows the thread that the
		// activity holds last.
		await(activity);
		slow.stop(0);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void chosenCurrencyIsQueriedSavedAndRestored() throws Exception {
		MainActivity activity = launch();
		((Spinner) activity.findViewById(R.id.sp_gongsi)).setSelection(3);
		await(activity);
		String text = shown(activity);
		assertTrue(text, text.contains("美元") && text.contains("705.10"));
		assertFalse(text, text.contains("英镑"));
		assertEquals(3, activity.getSharedPreferences("waihuipaijia", Context.MODE_PRIVATE).getInt("position", 0));

		MainActivity again = launch();
		assertEquals(3, ((Spinner) again.findViewById(R.id.sp_gongsi)).getSelectedItemPosition());
		assertFalse(shown(again), shown(again).contains("英镑"));
	}

	@Test
	public void chosenDayShowsThatDaysRows() throws Exception {
		MainActivity activity = launch();
		((DatePicker) activity.findViewById(R.id.et_search)).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
		await(activity);
		assertTrue(shown(activity), shown(activity).contains("701.11"));
		assertFalse(shown(activity), shown(activity).contains("705.10"));
	}

	@Test
	public void currencyWithoutRowsShowsNothingFound() throws Exception {
		MainActivity activity = launch();
		((Spinner) activity.findViewById(R.id.sp_gongsi)).setSelection(2);
		await(activity);
		assertEquals("抱歉，查无结果！", shown(activity));
	}

	@Test
	public void networkDownShowsErrorAndClosesProgress() throws Exception {
		// With the server stopped, the proxy port refuses connections, so the load fails and the
		// error text must show while the progress dialog closes.
		server.stop(0);
		MainActivity activity = launch();
		assertEquals("获取数据错误，请检查网络！", shown(activity));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutMenuOpensAboutDialog() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于我们", shadowOf(about).getTitle());
		assertTrue(shadowOf(about).getMessage().toString().contains("Email:"));
		click(about, DialogInterface.BUTTON_POSITIVE);
		assertFalse(about.isShowing());
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		// A controller is kept so that the activity can be paused, stopped and destroyed once it
		// has finished.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		await(activity);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(ask).getMessage());
		// The negative button keeps the activity open; the positive one below finishes it.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}
}
