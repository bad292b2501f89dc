package com.quaretec.amsterdam;

import android.content.Context;

import com.bugsense.trace.BugSenseHandler;

public class AnalitikaUtil {

	/** Hands the event to the app's analytics and crash-report service. */
	public static void sendAnalitica(String event, Context c) {
		BugSenseHandler.sendEvent(event);
	}
}
