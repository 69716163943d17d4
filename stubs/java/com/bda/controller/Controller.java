// Stand-in for the MOGA controller SDK's Controller: no controller is ever connected here. It only
// keeps the listener and handler it is given; nothing is delivered to them.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {

	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;
	public static final int ACTION_CONNECTING = 2;

	public static final int STATE_CONNECTION = 1;
	public static final int STATE_POWER_LOW = 2;

	private ControllerListener mListener;
	private Handler mHandler;

	private Controller() {
	}

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public void init() {
	}

	public void setListener(ControllerListener listener, Handler handler) {
		mListener = listener;
		mHandler = handler;
	}

	/**
	 * Reports every state as 0, so the controller always reads as disconnected.
	 */
	public int getState(int state) {
		if (state == STATE_CONNECTION) {
			return ACTION_DISCONNECTED;
		}
		return 0;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void exit() {
		mListener = null;
		mHandler = null;
	}
}
