/*
 * Shows a short user manual as styled text with a tappable link, plus a button that closes the
 * screen. It follows the same steps as the about screen: inflate the shared help layout, make this
 * activity the button's click listener, render an inline HTML string into the EditText, and turn
 * on link taps. onClick ends the activity only for the exit button.
 */
package com.FenroZo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AndroidWhistlerHelpActivity extends Activity implements View.OnClickListener
{
	// MEMORY
	private Button exitButton;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// BUTTON
		exitButton = (Button) this.findViewById(R.id.exit);
		exitButton.setOnClickListener(this);

		// HTML TEXT
		EditText htmlText = (EditText) findViewById(R.id.htmlText);
		// Html.fromHtml turns the heading, bold, italic and colored font tags into styled spans in
		// the text field.
		String html = "<b><h1>SHORT USER MANUAL</h1>" +
		              "<br><font color=\"#6F6FFF\">STEP 1:</font></b><br>Enable Whistle Android Finder PRO. Please note, whistle detection operates only when the device is sleeping (When the screen is turned off)! " +

				      "<br><br><b><font color=\"#6F6FFF\">STEP 2:</font></b><br>Select the most suitable audio notification" +
				      " sound. 21 preloaded amazing melodies are available using the following procedure:<br><b>&#8226;</b>" +
				      "<font color=\"#FF1A1A\"> SHORT PRESS</font>: Listen to the selected music to make your decision easier.<br><b>&#8226;</b><font color=\"#FF1A1A\"> LONG PRESS</font>: Apply selected melody as whistle notification sound!" +

				      "<br><br><b><font color=\"#6F6FFF\">STEP 3:</font></b><br>Perform actual test: Press the power button" +
				      " to lock the device (put it to sleep). Then WHISTLE! Your device should wake-up and respond with the selected notification sound!" +

				      "<br><br><b><font color=\"#6F6FFF\">STEP 4:</font></b><br>The whistle detection sensitivity can also be adjusted" +
				      " in 5 levels to adapt the whistle detector engine to the" +
				      " specifics of your device or acoustic environment.<br>" +
				      "<br><br>Watch also this video<br><a href=\"https://video.example/whistle-demo\">https://video.example/whistle-demo</a>" +
				      "<br><br><br><b><i><font color=\"#6F6FFF\">\"Just whistle and your Android will respond!\"</font></i></b>";
		htmlText.setText (Html.fromHtml(html));
		// Without this movement method, the video anchor would show as a link but would not
		// respond to taps.
		htmlText.setMovementMethod (LinkMovementMethod.getInstance ());
	}

	@Override
	public void onClick(View v)
	{
		// This is a reference comparison against the stored button, so clicks from any other view
		// leave the screen open.
		if (v == exitButton)
		{
			this.finish();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}
