/*
 * Runs a license check on a background thread and then updates the licensing screen on the thread
 * that constructed this object. onCreate loads the layout and shows a spinner while hiding the
 * text and the OK button. It then builds a LicenseAuthenticator and starts the check thread, which
 * stores its code in retVal and posts mUpdateResults. mUpdateResults maps that code through
 * setMessage to a message, a button state and allow or deny calls, then displays the result
 * through displayError. forceExit sets m_bExit and removes pending callbacks so a late result is
 * not shown, and the OK button, once visible, finishes licAct.
 */
package com.pelvelio.LicensingLibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;
import com.verizon.vcast.apps.LicenseAuthenticator;

public class VZWLicense extends BaseDRM {
	// vzw variables
	// TODO the next two lines need to be set correctly 
	private static final String LICENSE_KEYWORD = "MUST_CREATE_VALID_KEY";
	private static final String VCAST_URI = "vzw://sr/" + LICENSE_KEYWORD;
	
	// when DEBUG_VCAST_DRM is set, checkTestLicense is called with DEBUG_RET_VALUE instead of checkLicense
	public static int DEBUG_RET_VALUE = -1;
	public static boolean DEBUG_VCAST_DRM = false;
	
    /**
     * Result codes that setMessage switches on; codes without their own case, such as
     * ERROR_INPUT_OUTPUT, ERROR_ILLEGAL_STATE and ERROR_NULL_POINTER, fall into the default error
     * branch.
     */
    public static final int LICENSE_OK = 0;
    public static final int LICENSE_TRIAL_OK = 1;
    public static final int LICENSE_NOT_FOUND = 52;
    public static final int LICENSE_VALIDATION_FAILED = 50;
    public static final int ITEM_NOT_FOUND = 51;
    public static final int ERROR_CONTENT_HANDLER = 100;
    public static final int ERROR_ILLEGAL_ARGUMENT = 101;
    public static final int ERROR_SECURITY = 102;
    public static final int ERROR_INPUT_OUTPUT = 103;
    public static final int ERROR_ILLEGAL_STATE = 104;
    public static final int ERROR_NULL_POINTER = 105;
    public static final int ERROR_GENERAL = 106;
    public static final int ERROR_UNABLE_TO_CONNECT_TO_CDS = 107;
    long currentTime;
    private Intent intent;
    private Button okButton;
    private ProgressBar progress;
    private TextView textView;
	protected int licenseRequestCode = -1;
    protected LicenseAuthenticator licenseLib = null;
    /**
     * Created when this object is constructed, so posted runnables run on that thread's Looper;
     * the check thread hands its result to the screen through it.
     */
    private Handler licHandler = new Handler();
    private String message = "";
    /**
     * Stays -1 if checkLicense throws, and setMessage then takes the default branch and shows the
     * license_error text.
     */
    private int retVal = -1;
    /**
     * Set by forceExit; the check thread reads it only just before posting, so a result already
     * posted has to be removed from licHandler separately.
     */
    private boolean m_bExit = false;
    private Thread licenseCheckThread = null;

    
    private static final String TAG = "VZWLicense";
    public static void DPRINT(String message) { Log.d(TAG, message); }

	@Override
	public void onCreate(DRMLicensing act) {
		
		super.onCreate(act);
		
        act.setContentView(PacManMain.getIdentifier("vcastdrm", "layout"));
        
        DRMLicensing.setEnableResetGraceRuns(false);
        
		textView = (TextView)act.findViewById(PacManMain.getIdentifier("drm_menu_text", "id"));
        progress = (ProgressBar) act.findViewById(PacManMain.getIdentifier("progress_bar", "id"));
        progress.setVisibility(View.VISIBLE);
        
        // This validating text is what appears if setMessage leaves the message unchanged, as it
        // does for LICENSE_OK and LICENSE_TRIAL_OK.
        message = act.getResources().getString(PacManMain.getIdentifier("drm_validating", "string"));
        
        okButton = (Button)act.findViewById(PacManMain.getIdentifier("Button02", "id"));
        okButton.setVisibility(View.INVISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	licAct.finish();
            }
        });
        
        textView.setVisibility(View.INVISIBLE);
        
        ViewGroup vgity = (ViewGroup) progress.getParent();
        vgity.setBackgroundDrawable(null);
        
        licenseLib = new LicenseAuthenticator(act);
        
        licenseCheckThread = new Thread() {
            public void run() {
            	
            	DRMLicensing.AIA();
            	
	            	try {
	
	            	// The debug path calls checkTestLicense with LICENSE_OK as the requested
	            	// result instead of calling checkLicense.
	            	if (DEBUG_VCAST_DRM) {
	            		DEBUG_RET_VALUE = LICENSE_OK;
	            		retVal = licenseLib.checkTestLicense(LICENSE_KEYWORD, DEBUG_RET_VALUE);
					} else {
						try {
							retVal = licenseLib.checkLicense(LICENSE_KEYWORD);
		            	    DPRINT("***** RETURN VALUE FROM CHECK LICENSE ****** = " + retVal); 
		            	} catch(Exception e) {
		            	    DPRINT("*****************HANDLER EXCEPTION******************"+e.toString());
		            	}
					}
					// now post the results to the UI
					if(!m_bExit) 
					{ 
					    licHandler.post(mUpdateResults); 
					} 
					} catch (Throwable e) {
						e.printStackTrace();
					}
            	}
        };	
    	licenseCheckThread.start();	
	}
	


	/**
	 * startActivity throws ActivityNotFoundException when nothing handles VCAST_URI, and
	 * licAct.finish is then not reached.
	 */
	@Override
	public void handleNoLicense() {
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(VCAST_URI));
		licAct.startActivity(intent);
	    licAct.finish();
	}
   
    /**
     * Runs on the handler thread and only chooses the message and the OK button state, or calls
     * sendDontAllow or sendNoConnection; mUpdateResults shows the outcome afterwards through
     * displayError.
     */
    protected void setMessage( int result ) 
    {
    	try {
	    	switch (result) {
	
		    	case LICENSE_OK:
		    	case LICENSE_TRIAL_OK:
		    		// good to go
		    		break;
		    	case LICENSE_VALIDATION_FAILED:
		        	okButton.setVisibility(View.VISIBLE);
		        	message = licAct.getResources().getString(PacManMain.getIdentifier("license_no_purchased", "string"));
		    		break;
		    	case ITEM_NOT_FOUND:
		        	okButton.setVisibility(View.VISIBLE);
		        	message = licAct.getResources().getString(PacManMain.getIdentifier("license_not_found", "string"));
		    		break;
		    		  		
		    	case LICENSE_NOT_FOUND:
		    		sendDontAllow();
		    		break;
		    		
		    	case ERROR_CONTENT_HANDLER:
		    		sendDontAllow();
		    		break;
		    	case ERROR_ILLEGAL_ARGUMENT:
		    	case ERROR_SECURITY:
		    	case ERROR_GENERAL:
		    	// The -1 left by a failed checkLicense call also lands here.
		    	default:
		    		okButton.setVisibility(View.VISIBLE);
		    		message = licAct.getResources().getString(PacManMain.getIdentifier("license_error", "string"));
		    		break;
	
		    	// Placed after default but still matched only by code 107. While nGraceRuns is
		    	// below the maximum, for example 1 against 3, sendNoConnection is called only when
		    	// licAct reports no connection, and otherwise nothing changes; at 3 against 3 the
		    	// connect_error text and the OK button are shown.
		    	case ERROR_UNABLE_TO_CONNECT_TO_CDS:
		    		if (DRMLicensing.nGraceRuns < DRMLicensing.getMaxGraceRuns()) {
			    		if (!licAct.isConnected())
			    			sendNoConnection();
		    		} else {
			    		okButton.setVisibility(View.VISIBLE);
			    		message = licAct.getResources().getString(PacManMain.getIdentifier("connect_error", "string"));	    			
		    		}
		    		break;
	    	}
    	} catch (ActivityNotFoundException e) {
    		okButton.setVisibility(View.VISIBLE);
    		message = licAct.getResources().getString(PacManMain.getIdentifier("vcast_not_installed", "string"));
    	}
    	
    	
        // Checked after the switch for every code, including error codes, so reaching sendAllow
        // does not depend on the branch taken above.
        if (DRMLicensing.VA(result)) {
			sendAllow(0);
        }

    }
    
    
    
    /**
     * Can run while the check thread is still inside the license call. The removals cover a result
     * already posted, and the empty catches absorb a null thread or handler, for example when
     * onCreate never ran.
     */
    @Override
    public void forceExit() {
        m_bExit = true;
        try { licenseCheckThread.interrupt(); } catch (Exception e) { }
        
        try { licHandler.removeCallbacks(mUpdateResults); } catch (Exception e) { }
        try { licHandler.removeCallbacks(displayErrorRun); } catch (Exception e) { }
    }
    
    final Runnable mUpdateResults = new Runnable() { 
        public void run() { 
            setMessage(retVal); 
            
            displayError();
        } 
    };
    
    /**
     * Shows the vcast_not_installed text with the OK button; forceExit removes it from licHandler
     * if it is still pending.
     */
    final Runnable displayErrorRun = new Runnable() { 
        public void run() { 
            okButton.setVisibility(View.VISIBLE);
        	message = licAct.getResources().getString(PacManMain.getIdentifier("vcast_not_installed", "string"));
            
            displayError();
        } 
    };
    
    /**
     * Replaces the spinner with whatever text setMessage left in message, so it must run on the
     * handler thread after setMessage.
     */
    private void displayError() {
    	textView.setVisibility(View.VISIBLE);
    	textView.setText(message);
    	progress.setVisibility(View.GONE);    	
    }
    
}
