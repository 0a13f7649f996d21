/*
 * Robolectric tests of the manual list screen. Tapping a row downloads its PDF from the site
 * server behind a progress dialog, and a later tap opens the file in a PDF viewer. A failed or
 * cut-off download leaves no file behind, and the book list JSON is cached to external storage
 * once and read back afterwards. Each test shares the server that Site starts once and builds a
 * fresh PDFList in setUp. Background results are awaited with Site.waitFor, which runs the main
 * looper until the expected toast appears.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualsTest {
	private PDFList list;

	@Before
	public void setUp() throws Exception {
		Site.server();
		list = Robolectric.buildActivity(PDFList.class).setup().get();
	}

	/**
	 * Clicks a row the way a user would: performItemClick needs the row's view, so the view is
	 * built from the adapter for that position, and the position also serves as the row id.
	 */
	private void tap(int position) {
		ListView view = (ListView) list.findViewById(R.id.pdflist);
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/**
	 * Tests check this path for presence or absence to tell whether a download was kept.
	 */
	private static File manual(String name) {
		return new File(Environment.getExternalStorageDirectory(), "com.welredex.blueaqua.android/" + name + ".pdf");
	}

	@Test
	public void manualIsDownloadedWithProgressThenOpened() throws Exception {
		// The name at row 1 is checked first, so the file checked below belongs to the row that is
		// tapped.
		assertEquals("AlphaGro Plus", list.manualNames[1]);
		tap(1);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The toast appears only when the background download ends, so polling for it also waits
		// out the task before the dialog and file are checked.
		Site.waitFor(() -> "File Downloaded.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertTrue(new String(Files.readAllBytes(manual("AlphaGro Plus").toPath())).startsWith("%PDF"));

		// The second tap on a row whose file now exists must open it rather than download it
		// again.
		tap(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals(Uri.fromFile(manual("AlphaGro Plus")), open.getData());
	}

	@Test
	public void manualTheSiteLacksFailsEvenAfterADownload() throws Exception {
		tap(0);
		Site.waitFor(() -> "File Downloaded.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("AlphaGro", list.manualNames[2]);
		tap(2);
		Site.waitFor(() -> "Download Fail!!".equals(ShadowToast.getTextOfLatestToast()));
		// Sleeping and then idling once more lets any later toast the task might still post reach
		// the looper, so the check below proves that failure is the final message.
		Thread.sleep(200);
		Site.waitFor(() -> true);
		assertEquals("Download Fail!!", ShadowToast.getTextOfLatestToast());
		assertFalse(manual("AlphaGro").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void droppedDownloadLeavesNoPartialManual() throws Exception {
		// The server listens on a free loopback port with a backlog of one. Its thread serves a
		// single connection with a header that promises 9000 bytes, sends only a few, and then
		// closes.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9000\r\n\r\n%PDF-1.4 cut off".getBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		// The task behind a tap, pointed at a server that drops the connection partway.
		Constructor<?> task = Class.forName(PDFList.class.getName() + "$DownloadFilesTask").getDeclaredConstructor(PDFList.class);
		// The task's constructor takes the outer PDFList and is made accessible so it can be
		// called here. The arguments passed are the URL, the file name and the target folder.
		task.setAccessible(true);
		((AsyncTask<String, ?, ?>) task.newInstance(list)).execute("http://127.0.0.1:" + server.getLocalPort() + "/AlphaGro.pdf",
				"AlphaGro.pdf", manual("AlphaGro").getParent());
		Site.waitFor(() -> "Download Fail!!".equals(ShadowToast.getTextOfLatestToast()));
		server.close();
		assertFalse(manual("AlphaGro").exists());
	}

	@Test
	public void bookListIsCachedOnceAndReadBack() throws Exception {
		String books = "{\"books\":[{\"id\":\"1\",\"name\":\"AlphaBac\"},{\"id\":\"2\",\"name\":\"AlphaGro Plus\"},{\"id\":\"3\",\"name\":\"AmmoTrap\"}]}";
		File cache = new File(Environment.getExternalStorageDirectory(), "com.welredex.blueaqua.android/pdf.js");
		// With the server stopped, the JSON fetch fails and no cache file may appear. The finally
		// block restarts the server on the same address and port that Site uses, so later tests
		// still reach it.
		Site.server().stop();
		try {
			list.CheckJson();
		} finally {
			Site.server().start("127.0.0.1", 80);
		}
		assertFalse(cache.exists());

		list.CheckJson();
		// The cached text reads back with a newline added after it.
		assertEquals(books + "\n", list.readJSONFromSD(null));

		// Overwriting the cache and checking again shows that CheckJson keeps an existing file
		// instead of fetching the list anew.
		Files.write(cache.toPath(), "{\"books\":[]}".getBytes());
		list.CheckJson();
		assertEquals("{\"books\":[]}\n", list.readJSONFromSD(null));
	}
}
