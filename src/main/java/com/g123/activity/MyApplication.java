package com.g123.activity;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyApplication extends MultiDexApplication {
	/**
	 * Shared lock object. The string literal is interned, so any equal literal elsewhere refers to
	 * the same object.
	 */
	public static String MyLock="Lock";

	@Override
	public void onCreate() {
		super.onCreate();
		// A crash opens SendCrashReport with its stack trace, then goes on to the handler that was
		// set before (the system's, which ends the process).
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				startActivity(new Intent(MyApplication.this, SendCrashReport.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("crash", trace.toString()));
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
