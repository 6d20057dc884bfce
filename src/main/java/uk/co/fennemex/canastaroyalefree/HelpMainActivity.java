/*
 * Drives the help screen. The user guide and rules buttons each load a bundled HTML page into one
 * WebView, and the about and feedback buttons open dialogs that the activity manages. The WebView
 * and back button start hidden, a document button shows both, and the back button hides both
 * again. The about dialog's version text is read from the package manager each time that dialog is
 * shown, and the OK button ends the whole process.
 */
package uk.co.fennemex.canastaroyalefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

public class HelpMainActivity extends Activity
{
	private static String COPYRIGHT = "\u00a9 Alex Sample 2014";
	private Button okButton;
	private Button userGuideButton;
	private Button canastaRuleButton;
	private Button aboutButton;
	private Button feedbackButton;
	private Button backButton;
	private ImageView logo;
	private WebView helpDoc;
	
	@Override
	/** Overridden method called at creation time. */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		okButton = (Button)findViewById(R.id.okButton);
		userGuideButton = (Button)findViewById(R.id.userGuideButton);
		canastaRuleButton = (Button)findViewById(R.id.rulesButton);
		aboutButton = (Button)findViewById(R.id.aboutButton);
		feedbackButton = (Button)findViewById(R.id.feedbackButton);
		backButton = (Button)findViewById(R.id.backButton);
		helpDoc = (WebView)findViewById(R.id.helpDoc);
		// Only the OK button is shown at start; the document and back button appear together once
		// a page is chosen.
		helpDoc.setVisibility(View.GONE);
		this.okButton.setVisibility(View.VISIBLE);
		this.backButton.setVisibility(View.GONE);

		this.okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Ends the entire process, not just this activity, so any other activity of the
				// app goes with it.
				System.exit(0);		
			}
		});
		
		this.backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The page stays loaded in the hidden WebView until the next document button
				// replaces it.
				helpDoc.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);			
			}
		});
		
		this.userGuideButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				backButton.setVisibility(View.VISIBLE);
				helpDoc.setVisibility(View.VISIBLE);
				// Pages come from the app's assets folder, so they load without a network
				// connection.
				helpDoc.loadUrl("file:///android_asset/CanastaRoyaleUserGuide.html");
			}
		});
		
		this.canastaRuleButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				backButton.setVisibility(View.VISIBLE);
				helpDoc.setVisibility(View.VISIBLE);
				helpDoc.loadUrl("file:///android_asset/CanastaRules.html");
			}
		});
		
		this.aboutButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Dialog ids are 0 for about and 1 for feedback, and they must match the cases in
				// onCreateDialog and onPrepareDialog.
				showDialog(0);		
			}
		});

	this.feedbackButton.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			showDialog(1);		
		}
	});

	} //onCreate
	
	/**
	 * showDialog calls this once per id and then caches and reuses the dialog, so content that
	 * must change on each showing belongs in onPrepareDialog. Ids other than 0 and 1 get null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id) 
		{
		case 0:
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.cr_logo_small)
				.setTitle("About Canasta Royale")
				.setMessage("")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// Consumes the first press of back or search so the dialog closes only
						// through its OK button; returning false passes other keys and repeats on
						// to default handling.
						if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
							(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0))
						{	
							return true;
						}
						else
						{
							return false;
						}
					}
				})
				.create();	
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.cr_logo_small)
			.setTitle("Feedback")
			.setMessage("To report problems, or make any comments please email feedback@mail.example")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if ((keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) ||
						(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0))
					{	
						return true;
					}
					else
					{
						return false;
					}
				}
			})
			.create();	
		break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		switch(id) 
		{
			case 0:
				try
				{
					// The cast and version lookup are wrapped so that a failure leaves the
					// placeholder message instead of crashing the screen.
					AlertDialog alertDialog = (AlertDialog)dialog;
					alertDialog.setMessage("Version " + getVersionName() + " \u00A9 Alex Sample 2012-14");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}

	/** Gets version name. */
	private String getVersionName()
	{
		String retVal = "";
		try
		{
		    // Flag 0 asks for no extra package data; if the lookup throws or versionName is null,
		    // the empty default is kept, so callers never get null.
		    PackageInfo pi = this.getPackageManager().getPackageInfo("uk.co.fennemex.canastaroyalefree", 0);
		    retVal = pi.versionName;
		    if (retVal == null) {retVal = "";}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

}
