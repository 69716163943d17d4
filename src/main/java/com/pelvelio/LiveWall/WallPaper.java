/*
 * Copies every asset under the wallpaper folder to a fixed wallpaper directory on device storage,
 * then asks the user whether to change the wallpaper now. copyWallPaper caches the activity and a
 * Handler on that activity's main Looper in static fields and posts the work through it. Both the
 * copying and the dialog therefore run on the main thread. A Yes answer starts an activity through
 * a custom intent action, and No only dismisses the dialog.
 */
package com.pelvelio.LiveWall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallPaper {

    /**
     * Static cache shared by every call; the handler is rebuilt whenever a different activity is
     * passed in.
     */
    private static Activity mainAct = null;
    private static Handler mainHand = null;
    
    public static void copyWallPaper(Activity act) {
    	if (act != mainAct) {
    		mainAct = act;
    		mainHand = null;
    	}
    	
    	if (mainHand == null)
    		mainHand = new Handler(mainAct.getMainLooper());

    	mainHand.post(new Runnable() {
			public void run() {    	
		        try {
		        	String[] walls = mainAct.getAssets().list("wallpaper");
					// An IOException on any file jumps to the outer catch, so later files are not
					// copied and the dialog is never shown.
					for (String wall : walls) {
						try (InputStream in = mainAct.getAssets().open("wallpaper/" + wall);
							FileOutputStream fos = new FileOutputStream(new File("/mnt/media/My Files/Wallpapers/" + wall))) {
		                byte[] fileInBuffer = new byte[1024];
		                int readLen = 0;
		                // read returns -1 at end of stream, which ends the loop; each chunk of up
		                // to 1024 bytes is written exactly as it was read.
		                do {
		                    readLen = in.read(fileInBuffer, 0, fileInBuffer.length);
		                    if (readLen > 0)
		                        fos.write(fileInBuffer, 0, readLen);
		                } while (readLen > 0);
		                // Both streams are closed also when open, read or write throws, and the
		                // exception goes to the outer catch.
		                }
					}
					
					AlertDialog.Builder bldr = new AlertDialog.Builder(mainAct);
					bldr.setMessage("A new wallpaper has been added to your device.  Would you like to change your wallpaper now?");
					bldr.setTitle("New Wallpaper!");
					bldr.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
							
							Intent i = new Intent();
	                		i.setAction("com.bn.nook.CHANGE_WALLPAPER");
	                		mainAct.startActivity(i);						}
					});
					bldr.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							dlg.dismiss();
						}
					});
					AlertDialog dlg = bldr.create();
					dlg.show();
				} catch (IOException e) {
					e.printStackTrace();
				}	        
			}
    	});
    }
}
