/*
 * Drives the homework list end to end through the main screen after logging in the seeded pupil,
 * using waitUntil because the list fills from network replies. The tests cover the first page and
 * its row fields, and pulling down to refresh and up to load older works. They also cover falling
 * back to the saved works when offline or when the first request is refused or cannot connect,
 * registering the push token once per new token, and the two broadcasts that mark a work submitted
 * or drop a class's works from both list and database.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class HomeworkListTest extends AppTestCase {

	@Test
	public void listsNewWorksAndPullsForChangesAndOlderWorks() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		waitUntil(() -> jobIds(main).size() == 3);
		// The first page holds three works, newest id first; 1002 and 1001 only arrive with the
		// pull for older works below.
		assertEquals("[1005, 1004, 1003]", jobIds(main).toString());
		View row = row(main, "1004");
		assertEquals("Unit 1 Review", text(row, R.id.tv_work_title));
		assertEquals("三年级一班", text(row, R.id.tv_classname));
		assertEquals("王老师", text(row, R.id.tv_class_teachername));
		// The date word reads tomorrow, and the expire text is the deadline label followed by a
		// year starting with 20.
		assertEquals("明天", text(row, R.id.tv_work_date));
		assertTrue(text(row, R.id.tv_work_expire).startsWith("截止时间:20"));
		// Tag images are compared by the resource id Robolectric recorded when the drawable was
		// made; 1004 and 1003 carry different tags.
		assertEquals(R.drawable.tag_zuozuoye, shadowOf(((ImageView) row
				.findViewById(R.id.imgv_work_tag2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.tag_buyongjiao, shadowOf(((ImageView) row(main, "1003")
				.findViewById(R.id.imgv_work_tag2)).getDrawable()).getCreatedFromResId());

		View busy = main.findViewById(R.id.busy);
		// A positive distance pulls down to refresh, so the busy view shows at once and hides when
		// the reply lands; the negative pull below asks for older works instead.
		pull(main, 600);
		assertEquals(View.VISIBLE, busy.getVisibility());
		waitUntil(() -> busy.getVisibility() == View.GONE);
		pull(main, -600);
		waitUntil(() -> jobIds(main).size() == 5);
		assertEquals("[1005, 1004, 1003, 1002, 1001]", jobIds(main).toString());
		// Loading older works must not leave the busy view showing.
		assertEquals(View.GONE, busy.getVisibility());
	}

	@Test
	public void offlineTheListComesFromTheDatabase() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		waitUntil(() -> jobIds(main).size() == 3);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the restarted app has no server to ask, so the three ids checked
		// are the ones stored by the first login.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(StartActivity.class).setup();
		BaseFragmentActivity offline = next(BaseFragmentActivity.class);
		assertEquals("[1005, 1004, 1003]", jobIds(offline).toString());
	}

	/**
	 * Starts the app again, logged in, and holds the main screen's first request until the change
	 * has been made: the requests that follow it see the change.
	 */
	private static BaseFragmentActivity restartThen(Runnable change) {
		Robolectric.buildActivity(StartActivity.class).setup();
		// Declining the update offered at start lets the app go on to the main screen.
		updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The queue is a private static field, read by reflection; stopping it holds the main
		// screen's first request until change has run, and starting it sends that request with the
		// changed state.
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyRequestManager.class, "mRequestQueue");
		queue.stop();
		BaseFragmentActivity main = next(BaseFragmentActivity.class);
		change.run();
		queue.start();
		return main;
	}

	@Test
	public void aRefusedOrFailedStartRequestStillListsTheSavedWorks() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		waitUntil(() -> jobIds(main).size() == 3);
		// The first restart swaps in an auth code the server refuses, the second a base address on
		// port 1 where nothing answers; either way the three saved works must still be listed.
		BaseFragmentActivity refused = restartThen(() -> GlobalVariable.Personal_Auth_Code = "expired");
		waitUntil(() -> jobIds(refused).size() == 3);
		BaseFragmentActivity unreachable = restartThen(() -> GlobalVariable.baseUri = "http://127.0.0.1:1/dds/api/");
		waitUntil(() -> jobIds(unreachable).size() == 3);
	}

	@Test
	public void thePushTokenIsSentOncePerNewToken() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		// The fragment logs once after registering the token; clearing the cache restarts the main
		// screen, and the count staying at one shows an unchanged token is not sent again.
		waitUntil(() -> ShadowLog.getLogsForTag("HomeworkFragment").size() == 1);
		assertEquals("+++ register token sucess",
				ShadowLog.getLogsForTag("HomeworkFragment").get(0).msg);
		openMenu(main, "清空缓存");
		BaseFragmentActivity again = next(BaseFragmentActivity.class);
		waitUntil(() -> jobIds(again).size() == 3);
		assertEquals(1, ShadowLog.getLogsForTag("HomeworkFragment").size());
	}

	@Test
	public void broadcastsMarkAWorkSubmittedAndDropAClassesWorks() throws Exception {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		waitUntil(() -> jobIds(main).size() == 3);
		// The job_id extra names the work, whose tag must switch to the submitted image.
		main.sendBroadcast(new Intent("com.fenriro.hw.UPDATE_COMMIT").putExtra("job_id", "1004"));
		waitUntil(() -> shadowOf(((ImageView) row(main, "1004").findViewById(R.id.imgv_work_tag2))
				.getDrawable()).getCreatedFromResId() == R.drawable.tag_yijiao);

		// The class_key extra removes every work of that class, here all three, and the homework
		// table must end empty too.
		main.sendBroadcast(new Intent("com.fenriro.hw.UPDATE_LISTVIEW").putExtra("class_key", "3001"));
		waitUntil(() -> jobIds(main).isEmpty());
		assertEquals(0, OpenHelperManager.getHelper(main, DatabaseHelper.class).getHomeWorkDao()
				.countOf());
	}
}
