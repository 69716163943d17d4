// Stand-in for the T-Mobile billing backend that IAPManager loads by name. There is no T-Mobile
// service here and nothing is paid: no subscription is found, so the verify screen goes to its
// retry state, every purchase fails, every product is reported not purchased and no prices or
// description are known.
package com.zenlelor.iap;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.PelvoDor.international.PacMan.PacManMain;

public class TMobileIAPActivityImpl implements TMobileIAPActivity {

	private PacManMain mActivity;
	private RelativeLayout mMainLayout;
	private VerifyScreenActivity mVerifyAct;

	public TMobileIAPActivityImpl() {
	}

	@Override
	public void Initialize(PacManMain mainActivity) {
		mActivity = mainActivity;
	}

	@Override
	public void setMainLayout(RelativeLayout layout) {
		mMainLayout = layout;
	}

	@Override
	public void setVerifyAct(VerifyScreenActivity act) {
		mVerifyAct = act;
	}

	@Override
	public void startMrcScreen() {
		VerifyScreenActivity.m_nState = VerifyScreenActivity.STATE_VERIFY;
		VerifyScreenActivity.m_pTMobileManager = this;
		VerifyScreenActivity.m_pVerifyingString = mActivity.getString(PacManMain.getIdentifier("mrc_menu_validating", "string"));
		VerifyScreenActivity.m_pRetryString = mActivity.getString(PacManMain.getIdentifier("mrc_menu_network_error", "string"));
		mActivity.startActivity(new Intent(mActivity, VerifyScreenActivity.class));
	}

	// Posted so that the verify screen is shown before it is replaced by the retry screen.
	@Override
	public void ValidateMRC() {
		final VerifyScreenActivity verifyAct = mVerifyAct;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				verifyAct.setSecondScreen();
			}
		});
	}

	@Override
	public void setDemoGame() {
		IAPManager.PurchaseResponse(IAPManager.getIAPList()[IAPManager.getMRCIAPIndex()], IAPManager.CBPURCHASE_MRC_DEMO);
	}

	@Override
	public void MakeRequestPurchase(String ID) {
		IAPManager.PurchaseResponse(ID, IAPManager.CBPURCHASE_FAILED);
	}

	@Override
	public String checkProductsState() {
		String[] iapList = IAPManager.getIAPList();
		for (int i = 0; i < iapList.length; i++) {
			IAPManager.PurchaseResponse(iapList[i], IAPManager.CBPURCHASE_REFUNDED);
		}
		return null;
	}

	@Override
	public void getPricingInfo() {
		sendUnknownPrices();
	}

	@Override
	public void getAllTMobileInfo() {
		sendUnknownPrices();
	}

	@Override
	public void getGameDescription() {
		sendUnknownPrices();
	}

	@Override
	public void getGameDescAndIAPPrices() {
		sendUnknownPrices();
	}

	// No price and no description is known for any product.
	private void sendUnknownPrices() {
		IAPManager.setIAPPricesAndApplicationDesc(new String[IAPManager.getIAPList().length], null);
	}
}
