package com.evromex.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public class Executor {
	private static Executor instance;
	/**
	 * A cached pool runs each task at once on an idle or new thread, so tasks run in parallel with
	 * no order between them.
	 */
	private final ExecutorService service = Executors.newCachedThreadPool();

	public static synchronized Executor getInstance() {
		if (instance == null) {
			instance = new Executor();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		service.execute(runnable);
	}
}
