package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.PelvoDor.international.PacMan.PacManMain;

/**
 * Shown when the licence is refused: one button opens the game's store page, the other closes
 * the screen.
 */
public class BuyScreen extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(PacManMain.getIdentifier("buyscreen", "layout"));

		findViewById(PacManMain.getIdentifier("buy_button", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PacManMain.UPSELL_URL)));
			}
		});
		findViewById(PacManMain.getIdentifier("close_button", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
