/*
 * Broadcast receiver that refreshes a promotion flag when an in-store session starts. On the
 * session-change action with a start state, it loads stored data through NUSDKManager, sets
 * m_bOfferPromotion from isPromotionAvailable, and writes the data back. A stop state and every
 * other action are only logged.
 */
package com.PelvoDor.international.PacMan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InStoreReceiver extends BroadcastReceiver
{

    private static final String ACTION_BN_INSTORE_SESSION_STATE_CHANGE = "com.nook.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
    private static final String EXTRA_BN_READINSTORE_SESSION_STATE = "EXTRA_BN_INSTORE_SESSION_STATE";
    private static final String HACK_ACTION_WIFI_STATE_CHANGED = "android.net.wifi.supplicant.CONNECTION_CHANGE";
    
    /**
     * Values of the session-state extra.
     */
    private static final int SESSION_START = 1;
    private static final int SESSION_STOP = 0;
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
                
        Log.d("Listener", "*** received action == " + action + "\n ***");
        if( action.equals(InStoreReceiver.ACTION_BN_INSTORE_SESSION_STATE_CHANGE) )
        {
            // A missing extra reads as 0, which equals SESSION_STOP, so an intent without the
            // extra causes no change.
            if(intent.getIntExtra(InStoreReceiver.EXTRA_BN_READINSTORE_SESSION_STATE, 0) == InStoreReceiver.SESSION_START )
            {
            	// The stored data is read first and written after the flag changes, so the new
            	// flag value is saved along with what was loaded.
            	NUSDKManager.ReadStoreRMS(context);
                if(NUSDKManager.isPromotionAvailable())
                {
                    NUSDKManager.m_bOfferPromotion = true;
                }
                else
                {
                    NUSDKManager.m_bOfferPromotion = false;
                }
                NUSDKManager.WriteStoreRMS(context);
            }
            else if(intent.getIntExtra(InStoreReceiver.EXTRA_BN_READINSTORE_SESSION_STATE, 0) == InStoreReceiver.SESSION_STOP )
            {
            }
        }
    }
    
}
