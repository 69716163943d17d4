// Stand-in for the MOGA controller SDK's MotionEvent: the position of the stick.
package com.bda.controller;

public class MotionEvent {

	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;

	private final float mX;
	private final float mY;

	public MotionEvent(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getAxisValue(int axis) {
		if (axis == AXIS_X) {
			return mX;
		}
		if (axis == AXIS_Y) {
			return mY;
		}
		return 0.0f;
	}
}
