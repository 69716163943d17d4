/*
 * Contract for the BUILD_TYPE_TMOBILE3PG back end: IAPManager loads an implementation by
 * reflection and forwards lifecycle and native requests to it, while VerifyScreenActivity calls
 * ValidateMRC, setVerifyAct and setDemoGame.
 */
package com.zenlelor.iap;

import android.widget.RelativeLayout;

import com.PelvoDor.international.PacMan.PacManMain;

public interface TMobileIAPActivity {

	public void Initialize(PacManMain mainActivity);
    public void getPricingInfo();
    public void getAllTMobileInfo();
    public void MakeRequestPurchase(String ID);
    public void ValidateMRC();
    public String checkProductsState();
    public void setMainLayout(RelativeLayout layout);
    public void getGameDescription();
    public void getGameDescAndIAPPrices();
    public void startMrcScreen();
    public void setVerifyAct(VerifyScreenActivity act);
    public void setDemoGame();
}
