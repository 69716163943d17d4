package com.pelvelio.LicensingLibrary;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class MyLicenseChecker extends BaseDRM
{
    private ProgressBar progress;
	private TextView  textview;
    /**
     * Created on the constructing thread, so it posts to the UI thread; the library's callbacks
     * may arrive on another thread.
     */
    final Handler		   mHandler = new Handler();

    private LicenseChecker mChecker;

    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };

    /**
     * The public key LicenseChecker uses to check the signature on server responses.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Passed to DRMLicensing.setMaxGraceRuns in onCreate.
     */
    private static final int G_GRACE_RUNS = 10;

	@Override
	public void onCreate(DRMLicensing act) {
		super.onCreate(act);
        DRMLicensing.setMaxGraceRuns(G_GRACE_RUNS);

        act.setContentView(PacManMain.getIdentifier("drmmenu", "layout"));

        progress = (ProgressBar)act.findViewById(PacManMain.getIdentifier("progress_bar", "id"));
		textview = (TextView)act.findViewById(PacManMain.getIdentifier("drm_menu_text", "id"));
		textview.setVisibility(View.INVISIBLE);
		
        ViewGroup temp = (ViewGroup)progress.getParent();
		temp.setBackgroundDrawable(	null);

        mChecker = new LicenseChecker
            (act, new ServerManagedPolicy(act,
                        new AESObfuscator(SALT, act.getPackageName(),
                            act.getAndroidID())),
             BASE64_PUBLIC_KEY);

        // Returns at once; the result arrives later in MyLicenseCheckerCallback, which is why the
        // waiting text is set after this call.
        mChecker.checkAccess(new MyLicenseCheckerCallback());

        progress.setVisibility(View.VISIBLE);
        textview.setText(act.getResources().getString(PacManMain.getIdentifier("drm_validating", "string")));
    }

    @Override
    public void handleNoLicense() {
        // Opens BuyScreen and closes the licensing activity in its place.
        Intent intent = new Intent(licAct, BuyScreen.class);
        licAct.startActivity(intent);
        licAct.finish();
    }
    @Override
    public void displayResult(final String result) {
        super.displayResult(result);

        // Posting makes the view changes safe from the library's callback thread.
        mHandler.post(new Runnable() {
            public void run() {
                DPRINT(result);
                textview.setVisibility(View.VISIBLE);
                textview.setText(result);
                progress.setVisibility(View.GONE);
            }
        });
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        /**
         * When DRMLicensing.GA rejects the reason and the getRes value, the code logs a validation
         * event and treats the result as a refusal through dontAllow.
         */
        public void allow(int reason) {
            DRMLicensing.AIA();
            DRMLicensing.DRM_STR = "DRM_GOOGLE";

            if (DRMLicensing.GA(reason, mChecker.getRes()) == false) {
                DRMLicensing.flurryHelper(DRMLicensing.DRM_VALIDATION_EVENT+DRMLicensing.DRM_U,
                        DRMLicensing.DRM_STR, DRMLicensing.DRM_RES_MM);

                dontAllow();
            } else {
                MyLicenseChecker.this.sendAllow(reason);
            }
        }

        /**
         * Connectivity decides the outcome: with no connection it reports sendNoConnection, so the
         * grace-run path can apply, and otherwise it reports a plain refusal.
         */
        public void dontAllow() {
            DRMLicensing.DRM_STR = "DRM_GOOGLE";

            if (!MyLicenseChecker.this.licAct.isConnected()) {
                DRMLicensing.flurryHelper(DRMLicensing.DRM_VALIDATION_EVENT+DRMLicensing.DRM_C,
                        DRMLicensing.DRM_STR, DRMLicensing.DRM_NC2);

                MyLicenseChecker.this.sendNoConnection();
            } else {
                MyLicenseChecker.this.sendDontAllow();
            }
        }

        /**
         * The error code's enum name is passed as the message text.
         */
        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
            DRMLicensing.DRM_STR = "DRM_GOOGLE";
            MyLicenseChecker.this.sendError(errorCode.toString());
        }
    }
}
