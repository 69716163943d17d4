package com.zenlelor.nusdk.alertwindow;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;
import com.PelvoDor.international.mnglist.MNGListActivity;

/**
 * The in-app alert window shown over the "more games" screen, in its plainest form: a white panel
 * with the more games text and a back button. The button and the Back key close it and return to the
 * game.
 */
public class AlertWindow
{
	private static MNGListActivity activity = null;
	private static LinearLayout panel = null;

	public static void init(MNGListActivity act)
	{
		activity = act;
		panel = null;
	}

	public static void show(RelativeLayout layout)
	{
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);

		TextView text = new TextView(activity);
		text.setText(PacManMain.getIdentifier("more_namco_games", "string"));
		panel.addView(text);

		Button back = new Button(activity);
		back.setText(PacManMain.getIdentifier("menu_back", "string"));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleBackButton();
			}
		});
		panel.addView(back);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(panel, params);
	}

	public static boolean alertWindowIsShown()
	{
		return panel != null;
	}

	public static void handleBackButton()
	{
		((ViewGroup)panel.getParent()).removeView(panel);
		panel = null;
		activity.switchToMainAct();
	}
}
