// The app's host here: it does what a phone does at a tap on the launcher icon, under Robolectric.
package apphost;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevel.takeout.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

	/** The only argument, if any, is the phone's position for the location stand-in: lat,lon,city,address. */
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("stub.location", args[0]);
		}
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Creates the manifest's launcher, then follows each screen the app starts, letting time pass. */
	public static Activity launch() {
		StubServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
	}

	/** Lets time pass on the main looper until the app starts another screen, and shows that one. */
	public static Activity follow(long maxMillis) {
		for (long t = 0; t < maxMillis; t += 50) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return Robolectric.buildActivity(activityClass(next), next).setup().get();
			}
			pass(50);
		}
		return null;
	}

	/** Lets some time pass: background answers come in, delayed work on the main looper runs. */
	public static void pass(long millis) {
		for (long t = 0; t < millis; t += 10) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Lets time pass until the condition holds, at most maxMillis. */
	public static boolean until(BooleanSupplier condition, long maxMillis) {
		for (long t = 0; t < maxMillis; t += 50) {
			if (condition.getAsBoolean()) {
				return true;
			}
			pass(50);
		}
		return condition.getAsBoolean();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a user sees on a screen, in order. */
	public static String shown(View view) {
		StringBuilder sb = new StringBuilder();
		shown(view, sb);
		return sb.toString();
	}

	private static void shown(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				shown(group.getChildAt(i), sb);
			}
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {
		@Test
		public void start() {
			Activity splash = launch();
			System.out.println("[" + splash.getClass().getSimpleName() + "] " + shown(splash.getWindow().getDecorView()));
			ViewPager guide = (ViewPager) splash.findViewById(R.id.viewPager);
			if (guide.isShown()) {
				// a new version shows its guide: the user swipes to the last page and taps its button
				System.out.println("[guide] " + guide.getAdapter().getCount() + " pages");
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				pass(100);
				for (int i = 0; i < guide.getChildCount(); i++) {
					View button = guide.getChildAt(i).findViewById(R.id.inapp_btn);
					if (button.isShown()) {
						System.out.println("[guide] tap " + ((TextView) button).getText());
						button.performClick();
					}
				}
			}
			Activity main = follow(5000);
			pass(3000);
			System.out.println("[" + main.getClass().getSimpleName() + "] " + shown(main.getWindow().getDecorView()));
		}
	}
}
