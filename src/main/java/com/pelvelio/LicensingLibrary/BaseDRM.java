package com.pelvelio.LicensingLibrary;

import android.util.Log;

/**
 * Base for one licensing method. DRMLicensing calls onCreate, handleNoLicense, forceExit and
 * displayResult, and the send methods forward to that activity.
 */
public class BaseDRM
{
	// Reference to the calling DRMLicensing activity( Main app )
	//
	DRMLicensing licAct = null;
	
	/**
	 * On Create method called
	 * 
	 * @param des_
	 * @access public
	 */
	public void onCreate(DRMLicensing des_)
	{
		// Subclasses must call this before any send method, since all of them dereference licAct.
		licAct = des_;
	}
	
	/**
	 * Send allow command ( 0 and 1 allow, -1 does not allow )
	 * 
	 * @access public
	 */
	public void sendAllow(int val)
	{
		if(val == 0 || val == 1)
		{
			licAct.allowApp();
		}
		else if(val == -1)
		{
			licAct.dontAllowApp();
		}
		else
		{
			// Any value other than 0, 1 or -1 only logs a mismatch event and neither allows nor
			// blocks.
			DRMLicensing.flurryHelper(DRMLicensing.DRM_VALIDATION_EVENT + DRMLicensing.DRM_MM, DRMLicensing.DRM_STR, DRMLicensing.DRM_RES_MM);
		}
	}
	
	/**
	 * Send dont allow command
	 * 	
	 * @access public
	 */
	public void sendDontAllow()
	{
		licAct.dontAllowApp();
	}

	/**
	 * Send error message
	 * 
	 * @param err_
	 * @access public
	 */
	public void sendError(String err_)
	{
		licAct.error(err_);
	}
	
	/**
	 * Send no connection command to DRMLicensing.java
	 * 
	 * @access public
	 */
	public void sendNoConnection()
	{
		licAct.noConnection();
	}

	/**
	 * Display Result Method
	 * Only called from inherited classes
	 * @param result_
	 */
	public void displayResult(String result_)
	{
		// Intentionally left blank, will be overridden by other classes
	}
	
	/**
	 * Run if we'd like to exit due to a completely un-licensed
	 * application.
	 */
	public void handleNoLicense()
	{
	    // Intentionally left blank, will be overridden by other classes
	}
	
	/**
	 * Stops in place licensing routines / exits app
	 */
	public void forceExit()
	{
		// Intentionally left blank, will be overridden by other classes
	}
		
	/**
	 * DEBUG LOG
	 * @param str
	 */
	public static void DPRINT(String str)
	{
		Log.d("DEBUG", str);
	}

}
