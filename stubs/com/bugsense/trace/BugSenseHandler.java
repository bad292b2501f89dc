/*
 * Stand-in for the BugSense crash-report and analytics library, which no
 * package registry serves: each call only logs what it was given.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	private static final String TAG = "BugSenseHandler";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + context.getPackageName() + " with key " + apiKey);
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "session closed for " + context.getPackageName());
	}

	public static void sendEvent(String event) {
		Log.i(TAG, "event: " + event);
	}
}
