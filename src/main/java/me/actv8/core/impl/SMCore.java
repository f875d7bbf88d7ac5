/*
 * Runs session network requests one at a time on a single background worker. Callers pass a
 * SessionInterface to init, call start to launch an SMWorkerTask, and queue SMState entries with
 * addState. The worker takes each entry, calls the sessionManager method that matches its task
 * type, and waits up to one second for the result. stop cancels the worker and queues a
 * listener-less state so a worker blocked on the queue wakes up and exits. The class also keeps
 * per-task error counts in a HashMap.
 */
package me.actv8.core.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;

final class SMCore {

	private static final String TAG = SMCore.class.getSimpleName();

	/**
	 * Builds a log tag from the class name, a StringCipher piece and the line number of the stack
	 * frame at depth 3.
	 */
	private static String TAG() {
		return TAG + StringCipher.getMediaPoolModule("")
				+ Thread.currentThread().getStackTrace()[3].getLineNumber();
	}

	private SessionInterface<?> sessionManager;

	private LinkedBlockingQueue<SMState> taskList;

	private SMWorkerTask mainTask = null;

	private HashMap<SessionInterface.NetworkTaskType, Integer> errorCount;

	protected SMCore() {
		CLog.i(TAG(), StringCipher.getMediaPoolModule(""));
		this.taskList = new LinkedBlockingQueue<SMState>();
		this.errorCount = new HashMap<SessionInterface.NetworkTaskType, Integer>();
	}

	/**
	 * A task not yet in the map is logged and set to 1; a known task is incremented. After
	 * resetErrorCount stores 0, the next call takes the increment branch and gives 1 without
	 * logging.
	 */
	protected void increaseErrorCount(SessionInterface.NetworkTaskType task) {
		if (errorCount.containsKey(task)) {
			Integer value = errorCount.get(task);
			errorCount.put(task, value + 1);
		} else {
			CLog.v(TAG(),
					StringCipher.getMediaPoolModule("")
							+ task.name());
			errorCount.put(task, 1);
		}
	}

	protected void resetErrorCount(SessionInterface.NetworkTaskType task) {
		errorCount.put(task, 0);
	}

	/**
	 * A task that was never counted reads as 0.
	 */
	protected int getErrorCount(SessionInterface.NetworkTaskType task) {
		Integer value = 0;
		if (errorCount.containsKey(task)) {
			value = errorCount.get(task);
		}
		return value;
	}

	protected void init(SessionInterface<?> sessionManager) {
		this.sessionManager = sessionManager;
	}

	protected void shutdown() {
		stop();
	}

	/**
	 * The pool is static and has one thread, so workers from every SMCore run strictly one after
	 * another on it.
	 */
	private static Executor taskExecutor = Executors.newFixedThreadPool(1);

	protected void start() {
		// Stopping first means this instance never keeps two workers; the new one only starts
		// running once the old one's loop has returned.
		stop();
		mainTask = new SMWorkerTask();
		mainTask.executeOnExecutor(taskExecutor);
	}

	protected void stop() {
		if (mainTask != null) {
			// cancel(false) only sets the cancelled flag and does not interrupt a take() that is
			// already blocking.
			mainTask.cancel(false);
			if (taskList != null) {
				// a state without listener wakes the worker up so it can stop
				try {
					addState(new SMState(null, SessionInterface.NetworkTaskType.NEWUSERTASK,
							null));
				} catch (IllegalStateException e) {
					CLog.e(StringCipher.getMediaPoolModule(""),
							Log.getStackTraceString(e));
				}
			}
		}
		// Cleared whether or not a worker existed, so a second stop does nothing.
		mainTask = null;
	}

	protected synchronized void addState(SMState state) {
		// The queue is unbounded, so offer adds the state without blocking.
		this.taskList.offer(state);
	}

	/**
	 * One queued request: the callback, which is also cast to the type-specific callback, the task
	 * type that picks the sessionManager call, and its parameters. A null listener marks a stop
	 * request.
	 */
	protected static class SMState {
		private SessionInterface.NetworkStatusCallback listener;
		private SessionInterface.NetworkTaskType taskType;
		private SessionInterface.NetworkRequestParam param;

		public SMState(SessionInterface.NetworkStatusCallback listener, SessionInterface.NetworkTaskType taskType,
				SessionInterface.NetworkRequestParam param) {
			this.listener = listener;
			this.taskType = taskType;
			this.param = param;
		}
	}

	/**
	 * Time in milliseconds of the last REQUESTFROMSERVER that was actually sent; it is used for
	 * throttling.
	 */
	protected long lastRequestFromServer = 0;
	/**
	 * Static counter that only serves to give each worker thread a distinct name.
	 */
	protected static int smTaskCounter = 0;

	private class SMWorkerTask extends AsyncTask<SMState, Integer, Void> {

		String myName;

		@Override
		protected Void doInBackground(SMState... params) {
			myName = this.getClass().getSimpleName()
					+ StringCipher.getMediaPoolModule("") + smTaskCounter;
			Thread.currentThread().setName(myName);
			smTaskCounter++;

			while (isCancelled() == false) {
				SessionManager.NetworkAsyncTask aTask = null;

				try {

					if (taskList != null) {

						// Blocks until a state arrives; stop relies on this to wake the worker.
						SMState state = taskList.take();
						if (state != null && state.listener != null) {
							if (sessionManager != null) {
								switch (state.taskType) {
								case CATCHTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.getCatchItem(
													(SessionInterface.CatchItemCallback) state.listener,
													state.param);
									break;
								case GETWALLETTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.getWallet(
													(SessionInterface.GetWalletCallback) state.listener,
													state.param);
									break;
								case LOGINTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.login(
													(SessionInterface.LoginStatusCallback) state.listener,
													state.param);
									break;
								case NEWUSERTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.newUser((SessionInterface.NewUserStatusCallback) state.listener);
									break;
								case REGISTERTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.registration(
													(SessionInterface.RegistrationStatusCallback) state.listener,
													state.param);
									break;
								case SAVETOWALLETTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.saveToWallet(
													(SessionInterface.SaveToWalletCallback) state.listener,
													state.param);
									break;
								case CATCHIMPRESSION:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.catchImpression(
													(SessionInterface.CatchImpressionCallBack) state.listener,
													state.param);
									break;
								case REQUESTFROMSERVER:
									// Example: if the last request was at 10000 and now is 11500,
									// the 1500 gap is not over 2000, so aTask stays null and the
									// callback is never called. At 12500 the request is sent and
									// 12500 is stored.
									long now = System.currentTimeMillis();
									// ignore requests that follow too closely on the previous one
									if (now - lastRequestFromServer > 2000) {
										lastRequestFromServer = now;
										aTask = (SessionManager.NetworkAsyncTask) sessionManager
												.requestFromServer((SessionInterface.RequestFromServerCallBack) state.listener);
									}
									break;
								case APPLOAD:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager
											.getServerPath((SessionInterface.GetServerPathStatusCallback) state.listener,
													state.param);
									break;
								default:
									break;

								}

								if (aTask != null) {
									try {
										// The worker waits at most one second. On a timeout only a
										// log line is written and the worker moves on, so each
										// later queued state waits up to that long.
										SessionInterface.NetworkRequestStatus resStatus = aTask
												.get(1000,
														TimeUnit.MILLISECONDS);

										CLog.v(TAG(),
												state.taskType.toString()
														+ StringCipher
																.getMediaPoolModule("")
														+ resStatus
																.getErrorCode().errorCode);

									} catch (TimeoutException e) {
										CLog.e(
												StringCipher.getMediaPoolModule(""),
												Log.getStackTraceString(e));
									}
								}
								// Reached after every dispatch, including throttled or unmatched
								// task types, so the loop goes back to the queue.
								continue;

							}
						} else if (isCancelled() == false)
							// a stop state left over from an earlier worker: this one goes on
							continue;

					}

				} catch (InterruptedException e) {
					// Errors are logged and the loop goes on; the while condition checks the
					// cancelled flag again.
					CLog.e(StringCipher.getMediaPoolModule(""),
							Log.getStackTraceString(e));
					continue;
				} catch (ExecutionException e) {
					CLog.e(StringCipher.getMediaPoolModule(""),
							Log.getStackTraceString(e));
					continue;
				} catch (Exception e) {
					CLog.e(StringCipher.getMediaPoolModule(""),
							Log.getStackTraceString(e));
					continue;
				}
				// no queue, no session manager or a stop request: the worker ends
				break;

			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
