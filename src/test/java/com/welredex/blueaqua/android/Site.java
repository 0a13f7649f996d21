package com.welredex.blueaqua.android;

import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import site.SiteServer;

/** Test helper: the site's stand-in server, started once, and waiting for background work. */
final class Site {
	private static SiteServer server;

	static synchronized SiteServer server() throws Exception {
		if (server == null) {
			server = new SiteServer(new File("stubs/data")).start("127.0.0.1", 80);
		}
		return server;
	}

	/** Runs the main looper, frames included, until the condition holds or ten seconds pass. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
