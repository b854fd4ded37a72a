/*
 * init must run before any crash can be caught. It records the previous default handler and puts
 * this singleton in its place, so any thread without its own handler ends up in uncaughtException.
 * The log is written before the restart so the trace survives it.
 */
package com.renmenia.children.util;

import android.content.Context;
import android.util.Log;

import com.renmenia.children.ErTongApplication;
import com.renmenia.children.finals.OtherFinals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler: writes the stack trace to crash-yyyyMMdd-HHmmss-SSS.log under
 * OtherFinals.DIR_CACHE, then restarts the app through ErTongApplication.restart(). Without an
 * application instance the previous handler gets the crash.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check, a second init would store this object as its own fallback and loop.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught in " + thread.getName(), ex);
		// saveCrash catches its own errors, so a failed write never blocks the restart.
		saveCrash(thread, ex);
		ErTongApplication app = ErTongApplication.getInstance();
		if (app != null) {
			app.restart();
		} else if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	// 保存崩溃日志
	private void saveCrash(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// Locale.US keeps the digits and format the same whatever the device language.
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
			pw.println("thread: " + thread.getName());
			if (mContext != null) {
				pw.println("package: " + mContext.getPackageName());
			}
			ex.printStackTrace(pw);
			pw.flush();
			File dir = new File(OtherFinals.DIR_CACHE);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Milliseconds in the name stop two crashes in the same second from overwriting each
			// other. This is a second Date, so it can differ slightly from the time line above.
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log";
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				out.write(sw.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "saveCrash: " + e);
		}
	}
}
