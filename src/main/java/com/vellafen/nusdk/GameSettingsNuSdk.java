/*
 * Holds fixed settings as public constants: the main activity class, an entry point number, the
 * app and company names, channel and sender identifiers, and ad identifiers.
 */
package com.vellafen.nusdk;

import com.PelvoDor.international.PacMan.PacManMain;

public final class GameSettingsNuSdk
{	
	/**
	 * Declared with the raw Class type, so code reading it gets no generic type checking.
	 */
	public static final Class    	MAIN_CLASS = PacManMain.class;
	
	public static final int  		PACMAN_ENTRYPOINT_ID = 87;
	
	public static final String  	APP_NAME = "Flight Control Demo Android";	
	public static final String		COMPANY_ID = "Sample Games Inc";
	public static final String 		CHANNEL_ID = "YOUR_CHANNEL_ID";
	public static final String 		SENDER_ID = "push-sender@mail.example";
	
	public static final String      CLIENT_ID = "YOUR_ADMOB_CLIENT_ID";	// AdMob developer ID	
	public static final String		AD_UNIT_ID = "000000000000000000";		// AdMob ad unit ID
}
