// Stand-in for the Flurry analytics SDK: nothing is sent anywhere, sessions and events are only
// written to the log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean sLogEvents = true;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	/**
	 * Only logs, and only until setLogEvents(false).
	 */
	public static void onEvent(String eventId, Map<String, String> parameters) {
		if (sLogEvents) {
			Log.i(TAG, "onEvent: " + eventId + " " + parameters);
		}
	}
}
