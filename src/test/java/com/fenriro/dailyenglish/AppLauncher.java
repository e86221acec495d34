/*
 * Each round sleeps in real time so that work on other threads, such as network replies, can
 * progress, then idles the main looper for 100 ms so that posted work runs. It then checks whether
 * an activity was started. A started activity is built with its intent, and the quiet count goes
 * back to zero, so the loop ends only after 50 rounds without a new screen.
 */
package com.fenriro.dailyenglish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test: the app's start command (README). Runs StartActivity in Robolectric, lets each
 * screen go on for up to five seconds and prints every screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		StringBuilder screens = new StringBuilder("StartActivity");
		for (int quiet = 0; quiet < 50; quiet++) {
			// The real sleep lets non-looper threads advance; idleFor then runs what they posted
			// to the main looper.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The class is loaded from the intent's component name, so any screen can be built
				// with the intent that started it, extras included.
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				Robolectric.buildActivity(cls, next).setup();
				screens.append(" -> ").append(cls.getSimpleName());
				quiet = 0;
			}
		}
		System.out.println(screens);
	}
}
