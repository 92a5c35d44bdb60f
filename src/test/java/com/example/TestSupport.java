/*
 * Lets tests wait on the app's background work and steer its HTTP traffic. waitFor drains the main
 * looper, where Handlers deliver results. serverDown and serverUp swap the proxy port, and
 * askedOnMain watches proxy lookups to learn which thread opened a connection.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the app's work runs on its own threads and hands back through Handlers,
 * so a test runs the main looper until what it waits for has happened.
 */
public class TestSupport {

	/** The replacement server's port, as the build gives it. */
	private static final String PORT = System.getProperty("http.proxyPort");

	/** Runs the main looper until the condition holds, or fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Idling first runs the messages already posted, so a condition met by a delivered
				// Handler message is seen before the timeout is checked.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(50);
			}
		} catch (AssertionError e) {
			// Rethrown as is so the timeout message is not wrapped by the catch below, which turns
			// exceptions from the condition or the sleep into failures.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Sends the app's requests to a port where nothing listens, as if the server were down. */
	public static void serverDown() {
		System.setProperty("http.proxyPort", "9");
	}

	/** The replacement server again. */
	public static void serverUp() {
		System.setProperty("http.proxyPort", PORT);
	}

	/** Whether the action sent a request from the main thread. */
	public static boolean askedOnMain(Runnable action) {
		final ProxySelector proxies = ProxySelector.getDefault();
		// A one-element array, because the anonymous selector can only capture effectively final
		// locals; the |= keeps it true once any lookup ran on the main thread.
		final boolean[] main = new boolean[1];
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				main[0] |= Looper.getMainLooper().isCurrentThread();
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			action.run();
		} finally {
			// Restored even when the action throws, so later tests see the default selector again.
			ProxySelector.setDefault(proxies);
		}
		return main[0];
	}
}
