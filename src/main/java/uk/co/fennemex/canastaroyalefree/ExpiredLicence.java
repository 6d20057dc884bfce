/*
 * Screen shown when the licence has expired: a message and two buttons, one that opens a web page
 * in a browser and one that ends the app's process.
 */
package uk.co.fennemex.canastaroyalefree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ExpiredLicence extends Activity 
{
	private static String COPYRIGHT = "© Sam Carter 2013";

	private TextView licenceMessage;
	Button getItNowButton;
	Button getItLaterButton;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.expired_licence); 
       
       getItNowButton = (Button)findViewById(R.id.getItNowButton);
       getItLaterButton = (Button)findViewById(R.id.getItLaterButton);
       licenceMessage = (TextView)findViewById(R.id.licenceMessage);
       licenceMessage.setTextColor( Color.CYAN );
       
       Display display = getWindowManager().getDefaultDisplay();
       // Each button is given a third of the current display width.
       int screenWidth = display.getWidth();
       
       getItNowButton.setWidth( screenWidth / 3 );
       getItLaterButton.setWidth( screenWidth / 3 );

       getItNowButton.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	// ACTION_VIEW with an http URI lets the system choose a browser or a matching app
	        	// to show the page.
	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com"));
	        	startActivity(browserIntent);
	        }
	    });

       getItLaterButton.setOnClickListener(new View.OnClickListener() 
   	    {
   	        @Override
   	        public void onClick(View v) 
   	        {
   	        	// Ends the whole process rather than just finishing this activity.
   	        	System.exit(0);
   	        }
   	    });

	}

}
