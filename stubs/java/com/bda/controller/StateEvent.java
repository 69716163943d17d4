// Stand-in for the MOGA controller SDK's StateEvent: a change of a controller state (see the
// STATE_ and ACTION_ constants in Controller).
package com.bda.controller;

public class StateEvent {

	private final int mState;
	private final int mAction;

	public StateEvent(int state, int action) {
		mState = state;
		mAction = action;
	}

	public int getState() {
		return mState;
	}

	public int getAction() {
		return mAction;
	}
}
