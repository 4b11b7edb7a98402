/*
 * Robolectric tests drive PubActivity through the app's launch intent and check several
 * behaviours: its entry in Var.appContent, the quit menu and its market intents, toasts, alert
 * dialogs, the notification, JPEG saving and the HTTP helpers. Before each test, Var.appContent is
 * cleared and a local HttpServer starts on a free port; tearDown stops it. The server echoes the
 * method, raw query and body, so HTTP results compare as plain strings. Quit paths run inside
 * trapExit, which records the System.exit status instead of ending the JVM.
 */
package com.selmetia.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toast;

import com.selmetia.f23.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubActivityTest {
	/**
	 * Created fresh for each test; one test stops it early to make the connection fail.
	 */
	private HttpServer server;
	/**
	 * Port 0 lets the OS choose a free port, so the URL is built from the port actually bound.
	 */
	private String base;
	/**
	 * Set only by trapExit's checkExit; null means no exit was requested.
	 */
	private Integer exitStatus;

	@Before
	public void setUp() throws Exception {
		// Var.appContent is static and outlives each test, and startsFromLaunchIntentAndRegisters
		// expects it to hold exactly one activity.
		Var.appContent.clear();
		// Answers 200 on /ok with the method, query and body it got, and 500 on any other path.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Example: a POST to /ok with body q=1 and no query string answers "POST null q=1", since
		// getRawQuery returns null and concatenation prints it as "null".
		server.createContext("/", exchange -> {
			String got;
			// Try-with-resources closes the request stream before the reply is sent.
			try (InputStream in = exchange.getRequestBody()) {
				got = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			byte[] body = got.getBytes(StandardCharsets.UTF_8);
			// The length is body.length in bytes, not got.length(), because non-ASCII characters
			// take several bytes in UTF-8.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			// Closing ends the exchange so the client sees the end of the response.
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the app as Android does: the launch intent of the package, through create, start and resume. */
	private ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).create().start().resume();
	}

	private PubActivity start() throws Exception {
		// The cast fails if the launcher activity is not a PubActivity.
		return (PubActivity) launch().get();
	}

	@Test
	public void startsFromLaunchIntentAndRegisters() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		// A second resume must not add a duplicate entry; the list must still hold only this
		// activity.
		controller.pause().resume();
		assertEquals(Collections.singletonList(controller.get()), Var.appContent);
		// Once destroyed, the activity must be gone from the list.
		controller.pause().stop().destroy();
		assertTrue(Var.appContent.isEmpty());
	}

	@Test
	public void quitDialogListsItemsThenCancelClosesAndViewMoreStays() throws Exception {
		PubActivity activity = start();
		AlertDialog dialog = showQuit(activity);
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		ListView list = dialog.getListView();
		String[] items = new String[list.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getItemAtPosition(i).toString();
		}
		assertArrayEquals(new String[] { "Rate this app", "Exit", "Cancel", "More apps" }, items);

		// Item 2 is "Cancel": the dialog closes and no activity is started.
		shadowOf(dialog).clickOnItem(2);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A new dialog is needed because Cancel dismissed the first; item 3, "More apps", opens a
		// publisher search without finishing the activity.
		shadowOf(showQuit(activity)).clickOnItem(3);
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("market://search?q=pub:example-publisher", more.getDataString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void quitDialogRateOpensMarketThenExitsAndConfirmExits() throws Exception {
		PubActivity activity = start();
		// A second activity checks that rating finishes every registered activity, not only the
		// one showing the dialog.
		PubActivity other = start();
		// Item 0, "Rate this app", opens the market page for the package and then requests exit
		// with status 0.
		trapExit(() -> shadowOf(showQuit(activity)).clickOnItem(0));
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.selmetia.f23", rate.getDataString());
		assertTrue(activity.isFinishing() && other.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus);

		PubActivity third = start();
		// The reset shows that the Exit item makes its own exit call, so the earlier value is not
		// what passes the check.
		exitStatus = null;
		trapExit(() -> shadowOf(showQuit(third)).clickOnItem(1));
		assertTrue(third.isFinishing());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void toastAndStringLookup() throws Exception {
		PubActivity activity = start();
		activity.Show("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		// Show must use the long toast duration.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals("Quit", activity.getRs(R.string.quit));
	}

	@Test
	public void alertDialogShowsTextAndEitherButtonCloses() throws Exception {
		PubActivity activity = start();
		// The same dialog is built twice, once per button, to show that either button dismisses
		// it.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			activity.showDialog("Title", "Message", "OK", "No", activity);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Title", shadowOf(dialog).getTitle().toString());
			assertEquals("Message", shadowOf(dialog).getMessage().toString());
			assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			dialog.getButton(button).performClick();
			// Idling runs the main-looper work queued by the click, so the dismissal has happened
			// before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void postWithParamsSendsUtf8FormAndGivesErrorOtherwise() throws Exception {
		// The value is form-encoded from UTF-8 in the POST body, with the space sent as "+"; the
		// query stays null.
		String ok = PubActivity.postUrl(base + "/ok", Collections.singletonList(new BasicNameValuePair("q", "名 x")));
		assertEquals("POST null q=%E5%90%8D+x", ok);
		// A 500 reply yields "error".
		assertEquals("error", PubActivity.postUrl(base + "/fail", Collections.emptyList()));
		// The client throws here with no message.
		assertEquals("error", PubActivity.postUrl(base.replace("http:", "ftp:") + "/ok", Collections.emptyList()));
		// With the server stopped, the connection is refused and the result is still "error".
		server.stop(0);
		assertEquals("error", PubActivity.postUrl(base + "/ok", Collections.emptyList()));
	}

	@Test
	public void postWithoutBodyGivesEmptyOnError() throws Exception {
		// The no-argument form sends an empty POST body and answers "" rather than "error" on a
		// 500.
		assertEquals("POST null ", PubActivity.postUrl(base + "/ok"));
		assertEquals("", PubActivity.postUrl(base + "/fail"));
	}

	@Test
	public void getParamSendsIdFromPackage() throws Exception {
		// For package "com.selmetia.f23", the request must carry the query id=23.
		assertEquals("GET id=23 ", PubActivity.getParam(base + "/ok", "com.selmetia.f23"));
		assertEquals("error", PubActivity.getParam(base + "/fail", "com.selmetia.f23"));
	}

	@Test
	public void storesJpegInSdcardOrFails() throws Exception {
		PubActivity activity = start();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		File file = new File("/sdcard/pubactivity-test.jpg");
		try {
			// Only the file name is passed, and the reported path shows the file is written under
			// /sdcard.
			assertEquals("success:/sdcard/pubactivity-test.jpg", activity.storeImageToFile(file.getName(), bitmap));
			byte[] jpeg = Files.readAllBytes(file.toPath());
			// FF D8 is the JPEG start-of-image marker, which shows the bitmap was compressed as
			// JPEG.
			assertEquals((byte) 0xFF, jpeg[0]);
			assertEquals((byte) 0xD8, jpeg[1]);
		} finally {
			// Deleting in finally leaves no file behind, even if an assertion fails.
			file.delete();
		}
		// A missing subdirectory makes the file open fail, and the result is "fail:" followed by
		// the exception text.
		assertTrue(activity.storeImageToFile("no-such-dir/a.jpg", bitmap).startsWith("fail:java.io.FileNotFoundException"));
	}

	@Test
	public void notificationOpensUrl() throws Exception {
		PubActivity activity = start();
		activity.showNotification(activity, "http://example.com/app");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fetches the notification posted under id 110.
		Notification n = shadowOf(nm).getNotification(110);
		assertEquals(R.drawable.push, n.icon);
		assertTrue(activity.getResources().getDrawable(n.icon) != null);
		assertEquals("You clicked BaseNF!", n.tickerText.toString());
		assertEquals("Recommend", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Sexy Girl Recommend", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, n.defaults);
		int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
		// Masking keeps only these two flags, since the notification may carry others.
		assertEquals(flags, n.flags & flags);
		// getSavedIntent returns the Intent wrapped in the content PendingIntent.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://example.com/app", open.getDataString());
	}

	private static AlertDialog showQuit(Context context) {
		// The static showDialog builds the quit menu, so the latest AlertDialog is that menu.
		PubActivity.showDialog(context);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the action with System.exit recorded in exitStatus instead of ending the JVM. */
	private void trapExit(Runnable action) {
		// Every permission is allowed so the code under test runs normally; only exit is
		// intercepted, and throwing stops System.exit from ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} finally {
			// Removing the manager in finally restores normal behaviour even if the action throws.
			System.setSecurityManager(null);
		}
	}
}
