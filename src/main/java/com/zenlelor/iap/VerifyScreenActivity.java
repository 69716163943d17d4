/*
 * Screen with two states, chosen by the static m_nState before the activity is created. The verify
 * state shows a progress bar and starts ValidateMRC on the static back end; the retry state shows
 * Retry and Demo buttons. A state change sets m_nState, finishes this instance and starts a new
 * one, so the statics carry the state rather than the intent. m_pTMobileManager and the display
 * strings must be set before launch; with a null manager the screen still shows but validates
 * nothing.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;

public class VerifyScreenActivity extends Activity {
	private static final String TAG = "VerifyScreenActivity";
	public static String m_pVerifyingString = null;
	public static String m_pRetryString = null;
	public static final int STATE_VERIFY = 0;
	public static final int STATE_RETRY = 1;
	public static int m_nState = STATE_VERIFY;
	
	public static TMobileIAPActivity m_pTMobileManager = null;
	
	private TextView textview;
	private ProgressBar progress;
	private Button retryButton;
	private Button demoButton;
	private Display display;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if( m_pTMobileManager != null)
        {
        	// Hands this instance to the back end so it can call back into it.
        	m_pTMobileManager.setVerifyAct(this);
        }
        
        if (m_nState == STATE_VERIFY)
        {
	        Log.d(TAG, "onCreate() STATE_VERIFY");
	        if( m_pTMobileManager != null )
	        {
	        	Log.d(TAG, "m_pTMobileManager.ValidateMRC();");
	        	m_pTMobileManager.ValidateMRC();
	        }
	        
	        // Layouts and view IDs are resolved by name at run time through
	        // PacManMain.getIdentifier, so renaming a resource breaks these lookups with no
	        // compile error.
	        this.setContentView(PacManMain.getIdentifier("mrc_connecting_screen", "layout"));
			this.textview = (TextView) this.findViewById(PacManMain.getIdentifier("mrc_connecting_text", "id"));
			this.progress = (ProgressBar) this.findViewById(PacManMain.getIdentifier("progress_bar", "id"));
			progress.setVisibility(View.VISIBLE); 
			textview.setText(m_pVerifyingString);
        }
        else if (m_nState == STATE_RETRY)
        {
        	
        	displayRetryScreen();
        }
       

       

        
        
    }
	
	public void displayRetryScreen()
	{
		this.setContentView(PacManMain.getIdentifier("mrc_retry_screen", "layout"));
		this.textview = (TextView) this.findViewById(PacManMain.getIdentifier("retry_text", "id"));
		textview.setText(m_pRetryString);
		
		display = getWindowManager().getDefaultDisplay(); 
		
		retryButton = (Button)this.findViewById(PacManMain.getIdentifier("retry_button", "id"));
		retryButton.setText("Retry");
		retryButton.setVisibility(View.VISIBLE);
		// Each button gets half the display width, for example 240 px on a 480 px wide screen.
		retryButton.setWidth((int)(display.getWidth()/2));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View view)
	        {
	        	// Resets to the verify state before restarting, so the new instance runs
	        	// ValidateMRC again.
	        	m_nState = STATE_VERIFY;
	        	VerifyScreenActivity.this.finish();
	        	Intent mrcActivityIntent = new Intent(VerifyScreenActivity.this, VerifyScreenActivity.class);
	        	VerifyScreenActivity.this.startActivity(mrcActivityIntent);

	        }
		});
		
		demoButton = (Button)this.findViewById(PacManMain.getIdentifier("exit_button", "id"));
		demoButton.setText("Demo");
		demoButton.setVisibility(View.VISIBLE);
		demoButton.setWidth((int)(display.getWidth()/2));
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View view)
	        {
	        	// Demo closes the screen without restarting it and leaves the switch to the demo
	        	// game to the back end.
	        	VerifyScreenActivity.this.finish();        	
	        	if( m_pTMobileManager != null )
	        	{
	        		m_pTMobileManager.setDemoGame();
	        	}
	        }
		});
	}
	
	public void setSecondScreen()
	{
		// Switches to retry by restarting the activity instead of calling displayRetryScreen
		// directly, so the new instance builds the retry views in onCreate.
		m_nState = STATE_RETRY;
		VerifyScreenActivity.this.finish();        	
    	Intent mrcActivityIntent = new Intent(VerifyScreenActivity.this, VerifyScreenActivity.class);
    	VerifyScreenActivity.this.startActivity(mrcActivityIntent);
	}

}
