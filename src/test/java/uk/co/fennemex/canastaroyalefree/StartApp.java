package uk.co.fennemex.canastaroyalefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import gameserver.GameServer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): starts the game server stand-in and the app under Robolectric, the
 * host. It writes pictures of the board and of the online screen (after making a user there) to
 * target/ and prints what they say. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h1000dp")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		try
		{
			new GameServer().start(GameServer.PORT);
		}
		catch (IOException e)
		{
			// Binding fails when the port is taken, and the run then goes on with whatever server
			// already listens there.
			System.out.println("A game server already listens on port " + GameServer.PORT + ".");
		}
		CRFreeMainActivity activity = Robolectric.setupActivity(CRFreeMainActivity.class);
		show(activity, "target/screen.png");
		// A dialog still showing, such as one shown at launch, is reported and dismissed before
		// the online screen is opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("A dialog shows: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			dialog.dismiss();
		}

		OnlineTest.openOnlineScreen(activity);
		((EditText)activity.findViewById(R.id.userNameText)).setText("guest" + System.currentTimeMillis() % 1000);
		((EditText)activity.findViewById(R.id.passwordText)).setText("guest");
		activity.findViewById(R.id.newUserButton).performClick();
		// Each pass advances the main looper by 100 ms and sleeps 20 ms of real time so that the
		// network reply can arrive. It stops once pendingRequest is 0 or after 200 passes, about 4
		// seconds of real time.
		for (int i = 0; i < 200 && activity.pendingRequest != 0; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		show(activity, "target/online.png");
	}

	private static void show(CRFreeMainActivity activity, String file) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file + ". The screen says:");
		print(root);
	}

	private static void print(View view)
	{
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Empty texts and fields that mask their text as a password are left out, so the password
		// typed above is not printed.
		if (view instanceof TextView && ((TextView)view).getText().length() > 0
			&& !(((TextView)view).getTransformationMethod() instanceof PasswordTransformationMethod))
		{
			System.out.println("  " + ((TextView)view).getText());
		}
		// Children are visited depth first in child order, so the lines follow the layout's order.
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				print(((ViewGroup)view).getChildAt(i));
			}
		}
	}
}
