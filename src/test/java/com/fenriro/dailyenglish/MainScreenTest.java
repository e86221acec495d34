/*
 * Checks the main screen after login: the two tabs, the menu items and the head image that open
 * their screens, and clearing the cache, which empties the tables and saved files and restarts the
 * main screen. It also checks quitting, which ends the session both in the preferences and on the
 * server.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Arrays;

public class MainScreenTest extends AppTestCase {

	@Test
	public void tabsAndMenuItemsOpenTheirScreens() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals("作业", ((TextView) tabs.getTabWidget().getChildTabViewAt(0)
				.findViewById(R.id.textview)).getText().toString());
		tabs.setCurrentTab(1);
		// The second tab's tag is the messages title.
		assertEquals("消息", tabs.getCurrentTabTag());

		// The list comparison also fixes the menu order.
		assertEquals(Arrays.asList("加入班级", "修改密码", "清空缓存", "意见反馈", "关于我们"),
				menuTitles(main));
		openMenu(main, "加入班级");
		next(JoinClassActivity.class);
		openMenu(main, "修改密码");
		next(ModifyPwdActivity.class);
		openMenu(main, "意见反馈");
		next(FeedBackActivity.class);
		openMenu(main, "关于我们");
		Activity about = next(AboutUsActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.tv_aboutus)).getText().length() > 0);
		click(main, R.id.img_head);
		next(ProfileActivity.class);
	}

	@Test
	public void clearCacheEmptiesTablesAndFilesAndRestartsTheMainScreen() throws Exception {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		// Waits until the login's homework download has saved rows, so that emptying them is
		// observable.
		waitUntil(() -> count(helper) > 0);
		File recording = new File(GlobalVariable.ShareDir + "datatmp/1001/101.amr");
		recording.getParentFile().mkdirs();
		// The recording under datatmp must be deleted by clearing the cache as well.
		recording.createNewFile();

		openMenu(main, "清空缓存");
		waitForToast("缓存清除完成！");
		assertEquals(0, count(helper));
		assertEquals(0, helper.getJoinedClassDao().countOf());
		assertFalse(recording.exists());
		assertTrue(main.isFinishing());
		next(BaseFragmentActivity.class);
	}

	/**
	 * Lets waitUntil's lambda read the count by turning the checked SQLException into a test
	 * failure.
	 */
	private static long count(DatabaseHelper helper) {
		try {
			return helper.getHomeWorkDao().countOf();
		} catch (java.sql.SQLException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void logOutEndsTheSessionAndClosesEveryScreen() throws Exception {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		// The code is kept from before quitting, and afterwards the server must refuse it with
		// 1001 on get_user_profile.
		String code = GlobalVariable.Personal_Auth_Code;
		click(main, R.id.quit);
		waitUntil(() -> !ProfilePreferenceUtils.getInstance().getHasLogin());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1001, serverGet("get_user_profile/" + code).getInt("resp_code"));
	}
}
