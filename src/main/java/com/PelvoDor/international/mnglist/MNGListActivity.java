/*
 * Shows a snapshot of the game's GL screen as a full-screen background, shows an alert window over
 * it, and consumes most keys. startMNGListActivity captures the current frame through SavePixels
 * into the static m_pScreenBitmap, sets both launch flags and starts the activity. onCreate uses
 * that bitmap as the background and sets up the alert window. The first onStart after a launch
 * shows the alert. onDestroy and switchToMainAct clear PacManMain.m_bMNGActivityLaunched so a
 * later launch can happen.
 */
package com.PelvoDor.international.mnglist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.NUSDKManager;
import com.PelvoDor.international.PacMan.PacManMain;
import com.zenlelor.nusdk.alertwindow.AlertWindow;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MNGListActivity extends Activity
{
	/**
	 * Static so startMNGListActivity can fill it before the activity exists; it is only built
	 * while null, so the first capture is reused on every later launch.
	 */
	public static BitmapDrawable m_pScreenBitmap = null;
	RelativeLayout mngLayout;
	public static MNGListActivity instance = null;

	/**
	 * Set by startMNGListActivity and cleared by the first onStart that sees it, so the alert
	 * appears once per launch, not on every return to the foreground.
	 */
	private static boolean m_bShowAlert = false;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		instance = this;
		Log.i("MNGListActivity", "onCreate");

		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		mngLayout = new RelativeLayout(this);

		mngLayout.setBackgroundDrawable(m_pScreenBitmap);

		setContentView(mngLayout);

		NUSDKManager.tempAct = this;

		NUSDKManager.JInitAlertWindow( this );

	}


	@Override
	public void onStart()
	{
		super.onStart();
		Log.i("MNGListActivity", "onStart called  " + m_bShowAlert);

		if(m_bShowAlert == true)
		{
			m_bShowAlert = false;
			// Waits about 500 ms on a background thread before showing the alert over mngLayout;
			// an interrupted sleep just shows it sooner.
			Thread d = new Thread (){
                	@Override
                	public void run(){
                        	try {
                                	Thread.sleep(500);
                        	}catch (Exception e) {
                        	}
			NUSDKManager.JShowAlertWindow(mngLayout);
                	}
        	};

        	d.start();
		}

	}


	@Override
	public boolean onKeyDown(int keycode, KeyEvent e)
	{
		// Volume keys return false so the system still changes the volume; every other key, Back
		// included, is consumed, so Back does not close this activity.
		if( (keycode == KeyEvent.KEYCODE_VOLUME_UP) || (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}


	@Override
	public boolean onKeyUp(int keycode, KeyEvent e)
	{
    // Back reaches the alert window only while it is showing; the return value is still decided by
    // the volume check below.
    if( AlertWindow.alertWindowIsShown() )
    {
      if(keycode == KeyEvent.KEYCODE_BACK)
      {
        AlertWindow.handleBackButton();
      }
    }


		if( (keycode == KeyEvent.KEYCODE_VOLUME_UP) || (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) )
		{
			return(false);
		}
		else
		{
			return(true);
		}
	}





	public void addPleaseWaitToScreen()
	{
		// On the NOOKcolor model the background is dimmed to alpha 150 of 255 and centered white
		// text at double size is added; other devices get a centered spinner.
		if(Build.MODEL.equals("NOOKcolor"))
		{
                	mngLayout.getBackground().setAlpha(150);
			TextView pleaseWait = new TextView(this);
			pleaseWait.setTextSize(pleaseWait.getTextSize() * 2.0f);
			pleaseWait.setText("Loading... \nPlease wait.");
			pleaseWait.setTextColor(Color.WHITE);

			LayoutParams pleaseWait_LP = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

			pleaseWait_LP.addRule(RelativeLayout.CENTER_IN_PARENT);

			mngLayout.addView(pleaseWait, pleaseWait_LP);
		}
		else
		{
			LayoutParams ProgressBar_LP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ProgressBar_LP.addRule(RelativeLayout.CENTER_IN_PARENT);


			ProgressBar progress = new ProgressBar(this);

			mngLayout.addView(progress, ProgressBar_LP);
		}
	}

	public static void startMNGListActivity(PacManMain act, GL10 gl, int scrW, int scrH)
	{
		Log.i("MNGListActivity", "startMNGListActivity");
		// Repeated calls do nothing until onDestroy or switchToMainAct clears the flag.
		if(PacManMain.m_bMNGActivityLaunched == false)
		{
			m_bShowAlert = true;
			PacManMain.m_bMNGActivityLaunched = true;

			if(m_pScreenBitmap == null)
			{
				m_pScreenBitmap = new BitmapDrawable(SavePixels(0, 0, scrW, scrH, gl));
			}
	
			Log.i("MNGListActivity", "startActivity");
			final Intent intent = new Intent();
			intent.setClass(act.getApplicationContext(), MNGListActivity.class);


			act.startActivity(intent);

		}
	}


	public static Bitmap SavePixels(int x, int y, int w, int h, GL10 gl)
	{
		int b[] = new int[(y + h) * w];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(x, 0, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		for(int i = 0, k = 0; i < h; ++i, ++k)
		{
			for(int j = 0; j < w; ++j)
			{
				int pix = b[i * w + j];

				// swap red and blue channels; rows are written bottom-up to flip the image
				int pb = (pix >> 16) & 0xFF;
				int pr = (pix << 16) & 0x00FF0000;

				// Keeps the top and second bytes and swaps the other two, e.g. 0xFF112233 becomes
				// 0xFF332211; the & 0xFF on pb drops the sign bits that >> copies in.
				int pix1 = (pix & 0xFF00FF00) | pr | pb;
				// Row k goes to row h - k - 1, so with h = 4 row 0 lands at row 3, putting the
				// bottom-first GL rows in Bitmap's top-first order.
				bt[(h - k - 1) * w + j] = pix1;
			}
		}

		return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
	}



	public void onDestroy()
	{
		System.out.println("[MNGListActivity]  onDestroy()");
		super.onDestroy();
		mngLayout.removeAllViews();
		mngLayout = null;

		PacManMain.m_bMNGActivityLaunched = false;
	}

	public void switchToMainAct() {
        PacManMain.m_bMNGActivityLaunched = false;
        this.finish();
    }
}
