/*
 * Lazily builds one process-wide cached thread pool and hands jobs to it through exeRun.
 * getInstace is synchronized, so concurrent first calls still create a single pool; idle threads
 * are reused and new ones are named ThreadPool-1, ThreadPool-2 and so on.
 */
package com.renmenia.blecore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool for long-running jobs (HolterMonitor, HolterConnect loop while logged in), so it
 * grows as needed. Its threads are daemons and never keep the process alive.
 */
public class ThreadPool {

	private static ThreadPool instance;
	private final ExecutorService executor;

	private ThreadPool() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ThreadPool-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized ThreadPool getInstace() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void exeRun(Runnable runnable) {
		// A cached pool never queues work: the job runs on an idle thread or on a newly made one,
		// so jobs never wait behind each other.
		executor.execute(runnable);
	}
}
