package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenriro.dailyenglish.utils.GifPlayer;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from StartActivity against the stub server that the build starts, the way a user
 * would: a screen that the app starts is created in turn, and the main looper is idled until the
 * server's answers have been delivered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The singletons outlive one test's application: each test starts with fresh ones. */
	@After
	public void resetSingletons() {
		((RequestQueue) ReflectionHelpers.getStaticField(VolleyRequestManager.class,
				"mRequestQueue")).stop();
		ImageLoader.getInstance().destroy();
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
		ReflectionHelpers.setStaticField(ProfilePreferenceUtils.class, "instance", null);
		ReflectionHelpers.setStaticField(GifPlayer.class, "instance", null);
	}

	/** Idles the main looper, with time for the server to answer, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		fail("timed out");
	}

	/** The next screen that the app starts, created and resumed. */
	static <T extends Activity> T next(Class<T> expected) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** The app from its launcher: a fresh install reaches LoginActivity. */
	static LoginActivity startApp() {
		Robolectric.buildActivity(StartActivity.class).setup();
		return next(LoginActivity.class);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** Logs in from the login screen and returns the main screen. */
	static BaseFragmentActivity login(String name, String password) {
		LoginActivity login = startApp();
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, password);
		click(login, R.id.btnLogin);
		return next(BaseFragmentActivity.class);
	}
}
