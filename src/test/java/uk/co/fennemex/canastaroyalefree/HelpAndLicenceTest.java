/*
 * Robolectric tests of the help screen, the expired-licence screen, the licence checks and the
 * resource ids. The help tests press buttons on the help activity and check which asset its web
 * view loads, when the back button shows and what the about and feedback dialogs say. The licence
 * tests trace DataManager's return codes before and after a marker file exists on external
 * storage. The last test looks up every field of R's nested classes in the packaged resources.
 */
package uk.co.fennemex.canastaroyalefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpAndLicenceTest
{
	@Test
	public void helpShowsDocumentsAboutAndFeedback()
	{
		HelpMainActivity help = Robolectric.setupActivity(HelpMainActivity.class);
		View back = help.findViewById(R.id.backButton);
		WebView doc = (WebView)help.findViewById(R.id.helpDoc);
		// Until a document is chosen, the back button stays hidden.
		assertEquals(View.GONE, back.getVisibility());

		help.findViewById(R.id.userGuideButton).performClick();
		assertEquals("file:///android_asset/CanastaRoyaleUserGuide.html", shadowOf(doc).getLastLoadedUrl());
		assertEquals(View.VISIBLE, back.getVisibility());
		// Back hides the web view as well as itself, so the next document button has to make both
		// visible again.
		back.performClick();
		assertEquals(View.GONE, doc.getVisibility());
		assertEquals(View.GONE, back.getVisibility());

		help.findViewById(R.id.rulesButton).performClick();
		assertEquals("file:///android_asset/CanastaRules.html", shadowOf(doc).getLastLoadedUrl());
		assertEquals(View.VISIBLE, back.getVisibility());

		help.findViewById(R.id.aboutButton).performClick();
		// ShadowAlertDialog returns only the most recently shown dialog, so each click is followed
		// at once by reading its message.
		AlertDialog about = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertEquals("Version 1.0 \u00A9 Alex Sample 2012-14", shadowOf(about).getMessage().toString());

		help.findViewById(R.id.feedbackButton).performClick();
		assertTrue(shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("feedback@"));
	}

	@Test
	public void helpDocumentsAndNewsShipAsAssets() throws Exception
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (String name : new String[] {"CanastaRoyaleUserGuide.html", "CanastaRules.html"})
		{
			// read() returns the first byte, or -1 at end of stream, so an empty asset fails, as
			// would one whose first byte is zero.
			assertTrue(name, res.getAssets().open(name).read() > 0);
		}
		assertTrue(new DataManager(RuntimeEnvironment.getApplication()).getLatestNews().length() > 0);
	}

	@Test
	public void getItNowOpensTheStore()
	{
		ExpiredLicence expired = Robolectric.setupActivity(ExpiredLicence.class);
		expired.findViewById(R.id.getItNowButton).performClick();
		Intent intent = shadowOf(expired).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://play.google.com", intent.getDataString());
	}

	@Test
	public void licenceIsNewThenValidAndCheckNeedsTheMarker() throws Exception
	{
		DataManager dm = new DataManager(RuntimeEnvironment.getApplication());
		// A fresh DataManager answers 0 on the first validation and 1 on the second, so
		// validateLicence keeps state between calls.
		assertEquals(0, dm.validateLicence());
		assertEquals(1, dm.validateLicence());
		// checkLicence gives -1 until the marker file below exists, then 0.
		assertEquals(-1, dm.checkLicence());

		File marker = new File(Environment.getExternalStorageDirectory(), "ebgconfig");
		// mkdirs creates the directory first, so that createNewFile inside it can succeed.
		marker.mkdirs();
		new File(marker, "_ebghealth1").createNewFile();
		assertEquals(0, dm.checkLicence());
	}

	/** Every resource packaged by aapt has the id that the committed R.java gives its name. */
	@Test
	public void packagedIdsMatchR() throws Exception
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int packaged = 0;
		for (Class<?> type : R.class.getClasses())
		{
			for (Field f : type.getFields())
			{
				// R's nested classes hold static int fields, so getInt(null) reads them without an
				// instance.
				int id = f.getInt(null);
				String name;
				try
				{
					name = res.getResourceEntryName(id);
				}
				catch (Resources.NotFoundException e)
				{
					// An id that aapt did not package is skipped rather than counted as a failure.
					continue;
				}
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getName(), name);
				assertEquals(f.getName(), type.getSimpleName(), res.getResourceTypeName(id));
				packaged++;
			}
		}
		// The count keeps the loop from passing with nothing checked, for example when no nested
		// classes are found.
		assertTrue(packaged > 100);
	}
}
