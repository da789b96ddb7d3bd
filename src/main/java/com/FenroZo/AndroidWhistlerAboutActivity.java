/*
 * Shows a read-only page of styled text with tappable links, plus one button that closes the
 * screen. onCreate inflates the layout that the help screen also uses, makes this activity the
 * button's click listener, converts an inline HTML string into styled text, and turns on link
 * taps. onClick then ends the activity when the exit button is pressed.
 */
package com.FenroZo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class AndroidWhistlerAboutActivity extends Activity implements View.OnClickListener
{
	// MEMORY
	private Button exitButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// BUTTON
		exitButton = (Button)this.findViewById(R.id.exit);
		// Registering this activity routes taps to onClick, whose identity check needs exitButton
		// to be assigned first, as it is on the line above.
		exitButton.setOnClickListener(this);

		// HTML TEXT
    	EditText htmlText = (EditText) findViewById(R.id.htmlText);
    	String html = "<h1>ABOUT</h1>" +
    					"<br><b><font color=\"#6F6FFF\">Version:</font></b> 5.6 (PRO)" +
    					"<br><b><font color=\"#6F6FFF\">Release Date:</font></b> April 18, 2016" +
    					"<br><br><b><font color=\"#6F6FFF\">Author:</font></b><br>Alex Sample PhD" +
    					"<br><br><b><font color=\"#6F6FFF\">Email:</font></b><br><a href=\"mailto:alex.sample@mail.example\">alex.sample@mail.example</a>" +
    					"<br><br><b><font color=\"#6F6FFF\">Web Page:</font></b><br><a href=\"http://whistle.example/pro\">http://whistle.example/pro</a>" +
    					"<br><br><b><font color=\"#6F6FFF\">YouTube:</font></b><br><a href=\"https://video.example/whistle-demo\">https://video.example/whistle-demo</a>";
    	htmlText.setText (Html.fromHtml(html));
    	// Without LinkMovementMethod the anchor spans would still look like links, but tapping
    	// them would do nothing.
    	htmlText.setMovementMethod (LinkMovementMethod.getInstance ());
    }

    @Override
    public void onClick(View v)
    {
    	// This is a reference comparison, so only the stored exit button closes the screen and any
    	// other view passed in is ignored.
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
