/*
 * Checks a subscription for a fixed item against a carrier web service, and skips the network for
 * a few launches after a successful check. onCreate restores the verified flag and run count, sets
 * 5 grace runs, and posts one job to a HandlerThread. That job grants access on the Timer through
 * SendTask when the saved verification is still recent; otherwise it queries the server, but only
 * over mobile data. Results are persisted and reported through sendAllow or sendDontAllow.
 * Failures go to handleNoLicense, which schedules a grace run or shows a message and finishes the
 * activity after five seconds.
 */
package com.pelvelio.LicensingLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TMobileDRM extends BaseDRM 
{
    private static final String DRMID_TEST = "nam_TMO000404_1003";

	/**
	 * The item ID appended to TM_REQUEST to build the subscription query.
	 */
	private static final String DRMID = "nam_TMO000404_1003";
    /**
     * Passed to DRMLicensing.setMaxGraceRuns in onCreate.
     */
    private static int TM_GRACE_RUNS  = 5;
    /**
     * The number of launches that may reuse a saved successful check before the server is asked
     * again.
     */
    private static int TM_RETRY_PERIOD = 5;  
    /**
     * Static flag that marks a grant made from the saved result; SendTask clears it and turns off
     * grace-run reset for that one grant.
     */
    private static boolean doReset =false;

	Timer timer;
	FinishTask fTask;
	SendTask sTask;
	GRTask gTask;
	
	private DefaultHttpClient mClient = null;

	private int mCurrentRunCount;

	private boolean hasVerified;
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;	
	/**
	 * Bound to the constructing thread's Looper, so construction must happen on the UI thread.
	 */
	final Handler	mHandler = new Handler();

	private TextView  textview;
	private ProgressBar progress;
	
    private Handler 		 mHTTPHandler = null;
    private HandlerThread 	 mHTTPThread = null;
	
	public TMobileDRM()
	{
		// Each of the three tasks can be scheduled only once on this Timer; a second schedule of
		// the same task throws IllegalStateException.
		timer = new Timer("DRMTask", false);
		fTask = new FinishTask();
		sTask = new SendTask();
		gTask = new GRTask();
	}
	
	@Override
	public void onCreate(DRMLicensing act) {
		super.onCreate(act);
		
		DRMLicensing.DRM_STR = "DRM_TMOBILE";
		
		act.setContentView(PacManMain.getIdentifier("drmmenu", "layout"));

		mCurrentRunCount = 0;
		hasVerified = false;
		// Private preferences; HV holds the verified flag and RC holds the number of launches
		// since the last server check.
		pref = act.getSharedPreferences("TMNBGAPref", 0);
		edit = pref.edit();
		hasVerified = pref.getBoolean("HV", hasVerified);
		mCurrentRunCount = pref.getInt("RC", mCurrentRunCount);

        DRMLicensing.setMaxGraceRuns(TM_GRACE_RUNS);

		progress = (ProgressBar)act.findViewById(PacManMain.getIdentifier("progress_bar", "id"));
		textview = (TextView)act.findViewById(PacManMain.getIdentifier("drm_menu_text", "id"));
		textview.setVisibility(View.INVISIBLE);
		
        ViewGroup temp = (ViewGroup)progress.getParent();
		temp.setBackgroundDrawable(	null);

        progress.setVisibility(View.VISIBLE);
        textview.setText("Please wait while your license is verified.  Please make sure you are connected to the T-Mobile network.");

		HttpParams conParams = new BasicHttpParams();
		// 20000 ms limits for both the connect and the read, after which an IOException goes to
		// handleNoLicense.
		HttpConnectionParams.setConnectionTimeout(conParams, 20000);
		HttpConnectionParams.setSoTimeout(conParams, 20000);
		
		mClient = new DefaultHttpClient(conParams);	
					
		mHTTPThread = new HandlerThread("http_thread");
		mHTTPThread.start();
			
		mHTTPHandler = new Handler(mHTTPThread.getLooper());
			
		mHTTPHandler.post(new Runnable() {

			@Override
			public void run() {

				// Example: after a successful check RC is 0, and the next five launches raise it
				// to 1 through 5 without any network call; on the sixth, 5 < 5 is false, so the
				// server is queried and RC returns to 0.
				if (hasVerified && (mCurrentRunCount < TM_RETRY_PERIOD))
				{
					///////////////////  If we already succeeded and we've run less than 5 times, grant license
					
					mCurrentRunCount++;
	                edit.putInt("RC", mCurrentRunCount);
	                edit.commit();
	                
	                // Marks this as a cached grant for SendTask, which runs one second later on
	                // the Timer thread.
	                doReset = true;
					timer.schedule(sTask, 1000);
				} else if (isTMobileReachable()) {					
					//////////////////  Otherwise reset the run count and get our server response
					
					mCurrentRunCount = 0;
	                edit.putInt("RC", mCurrentRunCount);
	                edit.commit();
					
					String url = TM_REQUEST + DRMID;

					HttpGet tmGet = new HttpGet(url);					
					
					try {
						HttpResponse res = mClient.execute(tmGet);

						DRMLicensing.AIA();
                        byte[] buffer = new byte[32];
                        // Reads up to 32 bytes; only the first byte is passed, as a char, together
                        // with the HTTP status code.
                        res.getEntity().getContent().read(buffer, 0, 32);
						if (DRMLicensing.TA(res.getStatusLine().getStatusCode(), (char)buffer[0]) == true)
						{
							// The answer is persisted so that later launches can use the
							// cached-grant path.
							hasVerified = true;
	                        edit.putBoolean("HV", hasVerified);
	                        edit.commit();
							sendAllow(0);
						} else {
							hasVerified = false;
	                        edit.putBoolean("HV", hasVerified);
	                        edit.commit();
							sendDontAllow();
						}						
					} catch (ClientProtocolException e) {
                        // ClientProtocolException extends IOException, so it has to be caught
                        // first; both paths end in handleNoLicense.
                        handleNoLicense();
						e.printStackTrace();
					} catch (IOException e) {
                        handleNoLicense();
						e.printStackTrace();
					}
				} else {
                    handleNoLicense();
				}
			}
		});
	}
	
    @Override
    public void handleNoLicense() {
        // Because reachability here means mobile data with no Wi-Fi, a device on Wi-Fi takes the
        // offline branch.
        if (!isTMobileReachable())
        {
            if ((licAct != null) && licAct.canGraceRun() == true) {
                ////////////////  If we're offline and we have grace runs left, try to grant a grace run  //////////////////
                mCurrentRunCount = 0;
                edit.putInt("RC", mCurrentRunCount);
                edit.commit();
                timer.schedule(gTask, 1000);
                return;
            }	else{
                displayResult("You must be connected to the T-Mobile network to verify your license.");
            }
        }else{
            displayResult("Your license is not valid.  To continue, please purchase the game or renew your subscription.");
        }

        // Leaves the failure message visible for five seconds before the activity closes.
        timer.schedule(fTask, 5000);
    }

    @Override
    public void displayResult(final String result) {
        super.displayResult(result);

        mHandler.post(new Runnable() {
            public void run() {
                textview.setVisibility(View.VISIBLE);
                textview.setText(result);
                progress.setVisibility(View.GONE);
            }
        });
    }

	// Reachable only over mobile data, not while a Wi-Fi network is connected
	public boolean isTMobileReachable()
	{
        // True only when the telephony data state is DATA_CONNECTED and no network in
        // getAllNetworkInfo is both CONNECTED and of TYPE_WIFI; for example, mobile data plus a
        // connected Wi-Fi network gives false.
        boolean ret = false;

		if (licAct == null) {
			ret = false;
		} else {
			DRMLicensing.STAA(DRMLicensing.GBHV()%2);
			TelephonyManager tMgr = (TelephonyManager)licAct.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing TelephonyManager or any data state other than connected leaves the result
			// false.
			if (tMgr != null && tMgr.getDataState() == TelephonyManager.DATA_CONNECTED)  {
                ConnectivityManager cMgr = (ConnectivityManager)licAct.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] info = cMgr.getAllNetworkInfo();
                DRMLicensing.STAA((info.length*DRMLicensing.GBHV())%3);
                ret = true;				
				// Stops at the first connected Wi-Fi network it finds; when none is connected the
				// result stays true.
				for(int i=0;i<info.length;i++) {
					if (info[i].getState()==NetworkInfo.State.CONNECTED) {
						if (info[i].getType()==ConnectivityManager.TYPE_WIFI) {
							DRMLicensing.STAA((info.length*DRMLicensing.GBHV())%2);
							ret = false;
							break;
						}
					}
				}
			}
		}
		return ret;		
	}
	
	/**
	 * Runs on the Timer thread and hands the offline case to the activity's grace-run logic.
	 */
	class GRTask extends TimerTask {
		public void run() {
			licAct.noConnection();
		}
	}
	
	/**
	 * After a cached grant it clears doReset and calls sendAllow with grace-run reset turned off;
	 * it always turns the reset back on afterwards.
	 */
	class SendTask extends TimerTask {
		public void run() {
            DRMLicensing.AIA();
			DRMLicensing.GA(0,0);
			if (doReset) {
                doReset = false;
				DRMLicensing.setEnableResetGraceRuns(false);
			}
			sendAllow(0);
			DRMLicensing.setEnableResetGraceRuns(true);
		}
	}
	
	/**
	 * Closes the licensing activity five seconds after a failure message.
	 */
	class FinishTask extends TimerTask {
		public void run() {
			licAct.finish();
		}
	}
	
	/**
	 * DRMID is appended to this base to form the request URL.
	 */
	private static String TM_REQUEST = "http://projps.t-mobile.com/DS/server/123/extCheckSubscriptionForItem?item_id=";
}
