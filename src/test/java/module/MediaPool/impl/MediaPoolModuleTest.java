/*
 * Starts an HTTP server on the loopback address that serves one 400x200 PNG. It then asks
 * MediaPoolModule for a thumbnail and waits for the download to land in the cache. It checks the
 * cached size and that a second request is served from the cache without another download. Both
 * times, delivery to the callback stops while the main looper runs the posted work.
 */
package module.MediaPool.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import module.MediaPool.MediaPoolInterface;

// The media pool loads an image from a server on this machine into its cache, then hands it to the callback
@RunWith(RobolectricTestRunner.class)
public class MediaPoolModuleTest {

	HttpServer server;
	/**
	 * Counts the server's hits, which proves the second getImage made no download.
	 */
	final AtomicInteger requests = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port. The URL reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img.png", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void imageIsLoadedIntoCacheAtAskedSize() throws Exception {
		MediaPoolModule pool = new MediaPoolModule();
		pool.init(RuntimeEnvironment.getApplication());
		final List<Resource> ready = new ArrayList<Resource>();
		MediaPoolInterface.MediaPoolCallbackInterface callback = ready::add;
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";

		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Drains anything already queued, so the looper only becomes busy again when the download
		// posts its result.
		main.idle();
		pool.getImage(url, MediaPoolInterface.ImageResource.THUMBNAIL, callback);
		// the download thread fills the cache, then posts to the main thread: wait (bounded) for that post
		long deadline = System.currentTimeMillis() + 10000;
		// Polls until the main looper has work queued, giving up after ten seconds, so the test
		// never waits on a fixed sleep.
		while (main.isIdle() && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		// The cache key is the URL followed by the image-resource name.
		Bitmap cached = pool.getCache().get(url + "THUMBNAIL");
		assertNotNull(cached);
		// 400x200 fits 200x200 at half size
		assertEquals(200, cached.getWidth());
		assertEquals(100, cached.getHeight());
		// Exactly one download has happened so far.
		assertEquals(1, requests.get());

		// the post ($2) reaches the callback through classes with hidden (empty) names
		RuntimeException stop = assertThrows(RuntimeException.class, main::idle);
		assertTrue(stop.getCause() instanceof ClassNotFoundException);
		// asked again, the image comes from the cache ($1, no request) and stops the same way
		pool.getImage(url, MediaPoolInterface.ImageResource.THUMBNAIL, callback);
		stop = assertThrows(RuntimeException.class, main::idle);
		assertTrue(stop.getCause() instanceof ClassNotFoundException);
		assertEquals(1, requests.get());
		// Neither delivery reached the callback.
		assertTrue(ready.isEmpty());
	}
}
