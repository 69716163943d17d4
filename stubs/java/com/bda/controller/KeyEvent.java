// Stand-in for the MOGA controller SDK's KeyEvent: a button press or release.
package com.bda.controller;

public class KeyEvent {

	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;

	public static final int KEYCODE_BUTTON_A = 96;
	public static final int KEYCODE_BUTTON_B = 97;
	public static final int KEYCODE_BUTTON_START = 108;

	private final int mAction;
	private final int mKeyCode;

	public KeyEvent(int action, int keyCode) {
		mAction = action;
		mKeyCode = keyCode;
	}

	public int getAction() {
		return mAction;
	}

	public int getKeyCode() {
		return mKeyCode;
	}
}
