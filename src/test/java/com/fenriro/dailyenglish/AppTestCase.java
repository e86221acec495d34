/*
 * Gives the tests a small set of verbs: start the app or log in to reach a screen, type into and
 * click views, wait for toasts and dialogs, read the menu and the homework list, pull the list,
 * and read what the stub server logs or stores. next does the main work: it waits for the next
 * started intent, checks its class, builds and resumes that activity, and keeps its controller so
 * that resume can later pause and resume it. Every helper that depends on a server answer waits
 * through waitUntil. resetSingletons runs after each test and clears static state that would
 * otherwise carry into the next one.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fenriro.dailyenglish.adapter.HomeWorkAdapter;
import com.fenriro.dailyenglish.entity.entityHomeWork;
import com.fenriro.dailyenglish.utils.GifPlayer;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from StartActivity against the stub server that the build starts, the way a user
 * would: a screen that the app starts is created in turn, and the main looper is idled until the
 * server's answers have been delivered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Maps each screen built by next to its controller, so that resume can drive its lifecycle.
	 * The map is static because the helpers are static, and it is cleared after each test.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	/** The singletons outlive one test's application: each test starts with fresh ones. */
	@After
	public void resetSingletons() {
		// The queue is read from VolleyRequestManager's private static field. All its requests are
		// cancelled and its threads stopped, so no answer is delivered into the next test.
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyRequestManager.class,
				"mRequestQueue");
		queue.cancelAll(request -> true);
		queue.stop();
		ImageLoader.getInstance().destroy();
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
		ReflectionHelpers.setStaticField(ProfilePreferenceUtils.class, "instance", null);
		ReflectionHelpers.setStaticField(GifPlayer.class, "instance", null);
		controllers.clear();
	}

	/** Idles the main looper, with time for the server to answer, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		// Runs at most 400 rounds, each of 20 ms real sleep and 50 ms of looper time: about 8 s of
		// real time and 20 s of looper time before failing. The condition is checked before the
		// first idle, so one that already holds returns at once.
		for (int i = 0; i < 400; i++) {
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
		// The one-element array lets the lambda keep the intent it found, because a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		// Fails if the app started a screen other than the expected one, comparing class names.
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		// The screen is built with the app's own intent, so its extras reach it, and setup takes
		// it through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Brings a screen back to the front, as when the screen above it closes. */
	static void resume(Activity activity) {
		// Works only for screens returned by next, since only they are in the map. Pausing first
		// makes onResume run again, which is where screens such as ProfileActivity re-read their
		// data.
		controllers.get(activity).pause().resume();
	}

	/** The app from its launcher: a fresh install reaches LoginActivity. */
	static LoginActivity startApp() {
		// StartActivity is built directly; on a fresh install it then starts LoginActivity, which
		// next picks up.
		Robolectric.buildActivity(StartActivity.class).setup();
		return next(LoginActivity.class);
	}

	/**
	 * setText goes straight to the view with no key events, but the view's text watchers still
	 * fire.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		// performClick runs the listener at once, but any server reply it causes still has to be
		// waited for.
		activity.findViewById(id).performClick();
	}

	/** The update dialog that a logged-in start shows, the server's version being newer. */
	static AlertDialog updateDialog() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded to find the update dialog
		// rather than a loading dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Logs in from the login screen and returns the main screen. */
	static BaseFragmentActivity login(String name, String password) {
		LoginActivity login = startApp();
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, password);
		click(login, R.id.btnLogin);
		// Expects the login to lead straight to the main screen; any other screen fails inside
		// next.
		return next(BaseFragmentActivity.class);
	}

	/** Registers a new pupil (password 654321, no phone, no class) and returns the main screen. */
	static BaseFragmentActivity registerNewPupil() {
		LoginActivity login = startApp();
		click(login, R.id.btnRegister);
		RegisterActivity register = next(RegisterActivity.class);
		// The nano clock makes the email unique, so each run registers a new account.
		type(register, R.id.reg_email, "p" + System.nanoTime() + "@example.com");
		type(register, R.id.reg_name, "新同学");
		type(register, R.id.reg_pwd, "654321");
		type(register, R.id.reg_repwd, "654321");
		click(register, R.id.btnCommitRegister);
		return next(BaseFragmentActivity.class);
	}

	static ListView menu(Activity main) {
		return (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
	}

	static List<String> menuTitles(Activity main) {
		List<String> titles = new ArrayList<String>();
		ListView menu = menu(main);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each menu item is a map whose "title" key holds its visible text.
			titles.add(((Map<?, ?>) menu.getAdapter().getItem(i)).get("title").toString());
		}
		return titles;
	}

	/** Taps the left menu's item with that title. */
	static void openMenu(Activity main, String title) {
		// The title must be in the menu, because its index is used below as both the position and
		// the id.
		int position = menuTitles(main).indexOf(title);
		ListView menu = menu(main);
		// The row view is built from the adapter rather than taken from the list's children, and
		// it is passed with the position as the id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	static void waitForToast(String text) {
		// Only the latest toast is compared, so a toast with the same text from an earlier step
		// would satisfy the wait at once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The text of the last SMS that the stub server sent to the phone, less its first word. */
	static String lastSms(String phone) {
		String text = null;
		try {
			// Reads the stub server's log under target. Of the lines for this phone, the last one
			// wins, and only the text after its last space is kept, so a resent code replaces an
			// earlier one.
			for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
				if (line.startsWith("SMS to " + phone + ": "))
					text = line.substring(line.lastIndexOf(' ') + 1);
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// Stays null until the server has logged an SMS for the phone, which is what the bind test
		// waits on.
		return text;
	}

	/** Asks the stub server directly, as another client would. */
	static JSONObject serverGet(String path) throws Exception {
		// Uses a separate HTTP connection rather than Volley, so the read depends on neither the
		// app's queue nor the looper.
		URL url = new URL(GlobalVariable.baseUri + path);
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static HomeWorkAdapter homeworks(Activity main) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.homework_list))
				.getRefreshableView();
		// Returns null until the list has an adapter. The pull-to-refresh list wraps its adapter
		// in a HeaderViewListAdapter, so the HomeWorkAdapter is taken out of it.
		return list.getAdapter() == null ? null
				: (HomeWorkAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static List<String> jobIds(Activity main) {
		List<String> ids = new ArrayList<String>();
		HomeWorkAdapter adapter = homeworks(main);
		// A missing adapter gives an empty list, so callers use homeworks(main) != null to tell
		// "not loaded" from "no works".
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((entityHomeWork) adapter.getItem(i)).getJob_Id());
		}
		return ids;
	}

	/** The row of a work, as the list shows it. */
	static View row(Activity main, String jobId) {
		// The job must be listed, because its index in jobIds is used as the adapter position. The
		// row is built fresh, with no parent.
		return homeworks(main).getView(jobIds(main).indexOf(jobId), null, null);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger pulls the list down (dy > 0) at its top, or up (dy < 0) at its end. */
	static void pull(Activity main, int dy) {
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.homework_list);
		// 10000 pixels is far enough to reach the edge in either direction; the looper is then
		// idled so the scroll settles before the touch starts.
		list.getRefreshableView().scrollListBy(dy > 0 ? -10000 : 10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		// Sends a down at the list's centre, ten moves each a tenth of dy and 10 ms apart, and an
		// up at dy after 200 ms. For example, a dy of 600 moves the finger 60 px per step.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					y + dy * i / 10f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
