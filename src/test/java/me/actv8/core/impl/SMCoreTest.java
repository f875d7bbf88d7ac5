/*
 * Checks that SMCore's worker passes each queued state to the session method for its task type,
 * and that stop and start behave as expected. A Proxy stands in for the session module. It logs
 * every call with the name of the thread it ran on, and it can hold the worker inside
 * getServerPath until the busy latch is released. The test reads the log in order through next().
 */
package me.actv8.core.impl;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import module.session.SessionInterface;
import module.session.SessionInterface.NetworkTaskType;

// SMCore's worker hands each queued state to the session module's method for its task type
@RunWith(RobolectricTestRunner.class)
public class SMCoreTest {

	// each call to the session module as "method worker-thread"; a call to getServerPath waits for busy
	private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
	/**
	 * Starts at zero, so await returns at once. The second test swaps in a count of one, which
	 * keeps the worker blocked inside getServerPath until countDown.
	 */
	private volatile CountDownLatch busy = new CountDownLatch(0);
	/**
	 * Every SessionInterface method lands in this one handler. It appends "name thread" to calls
	 * and returns null, so nothing from the session module flows back into SMCore.
	 */
	private final SessionInterface<?> session = (SessionInterface<?>) Proxy.newProxyInstance(
			SessionInterface.class.getClassLoader(), new Class<?>[] { SessionInterface.class }, (proxy, method, args) -> {
				calls.add(method.getName() + " " + Thread.currentThread().getName());
				if (method.getName().equals("getServerPath"))
					busy.await(5, TimeUnit.SECONDS);
				return null;
			});

	private String[] next() throws InterruptedException {
		// Waits up to five seconds for the next call. The appended " none" means a timeout still
		// splits into something: a missing entry gives ["null", "none"]. An entry "login W" gives
		// ["login", "W", "none"], so index 0 is the method and index 1 is the thread.
		return (calls.poll(5, TimeUnit.SECONDS) + " none").split(" ");
	}

	@Test
	public void statesReachTheirMethodAndStopEndsTheWorker() throws Exception {
		CoreLibrary listener = new CoreLibrary();
		SMCore core = new SMCore();
		SMCore other = new SMCore();
		core.init(session);
		other.init(session);
		core.start();
		core.addState(new SMCore.SMState(listener, NetworkTaskType.APPLOAD, null));
		// a request from the server right after another one is left out
		core.addState(new SMCore.SMState(listener, NetworkTaskType.REQUESTFROMSERVER, null));
		core.addState(new SMCore.SMState(listener, NetworkTaskType.REQUESTFROMSERVER, null));
		try {
			String[] appLoad = next();
			assertEquals("getServerPath", appLoad[0]);
			// Only one requestFromServer is read here. If the duplicate state had been run, the
			// next() at the login step would return requestFromServer instead of login.
			assertEquals("requestFromServer", next()[0]);
			// all workers share one thread: another SMCore's worker runs only once the first one stopped
			core.stop();
			other.start();
			other.addState(new SMCore.SMState(listener, NetworkTaskType.LOGINTASK, null));
			String[] login = next();
			assertEquals("login", login[0]);
			// The login from the second core ran on a thread whose name differs from the one that
			// served APPLOAD.
			assertNotEquals(appLoad[1], login[1]);
		} finally {
			// Shutting both cores down in finally keeps a failed assertion from leaving a worker
			// running into the next test.
			core.shutdown();
			other.shutdown();
		}
	}

	@Test
	public void aRestartWhileTheWorkerIsBusyLeavesAWorker() throws Exception {
		CoreLibrary listener = new CoreLibrary();
		SMCore core = new SMCore();
		core.init(session);
		busy = new CountDownLatch(1);
		core.start();
		core.addState(new SMCore.SMState(listener, NetworkTaskType.APPLOAD, null));
		try {
			assertEquals("getServerPath", next()[0]);
			// This second start happens while the worker is still blocked in getServerPath. Only
			// after that is the latch released.
			core.start();
			busy.countDown();
			core.addState(new SMCore.SMState(listener, NetworkTaskType.LOGINTASK, null));
			// A new LOGINTASK still reaches login, which shows the restart during the busy call
			// left a worker taking states.
			assertEquals("login", next()[0]);
		} finally {
			core.shutdown();
		}
	}
}
