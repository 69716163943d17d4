// Stand-in for the Amazon in-app purchasing SDK's Offset: the position in a user's purchase
// updates, kept by the app as a string.
package com.amazon.inapp.purchasing;

public final class Offset {

	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String mValue;

	private Offset(String value) {
		mValue = value;
	}

	public static Offset fromString(String value) {
		if (BEGINNING.mValue.equals(value)) {
			return BEGINNING;
		}
		return new Offset(value);
	}

	@Override
	public String toString() {
		return mValue;
	}
}
