/*
 * Exercises the login screen, starting with the seeded account reaching the main screen with its
 * profile stored. It then checks a badly formed login name caught on the field with no dialog
 * opened, and a wrong password answered with the server's error code in a toast. Last, it checks
 * the local cache kept or cleared depending on who logs in, and back killing the process.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.widget.EditText;

import com.fenriro.dailyenglish.entity.HomeWork;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class LoginTest extends AppTestCase {

	@Test
	public void seededPupilLogsInAndReachesMainScreen() {
		login("pupil@example.com", "123456");
		ProfilePreferenceUtils profile = ProfilePreferenceUtils.getInstance();
		assertTrue(profile.getHasLogin());
		assertEquals("20150001", profile.getDds_Num());
		assertEquals("小明", profile.getUser_Name());
	}

	@Test
	public void nameThatIsNoAccountGetsAFieldErrorAndNothingIsSent() {
		LoginActivity login = startApp();
		type(login, R.id.login_name, "pupil");
		type(login, R.id.login_pwd, "123456");
		click(login, R.id.btnLogin);
		assertEquals("请输入正确内容！", ((EditText) login.findViewById(R.id.login_name)).getError());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		LoginActivity login = startApp();
		type(login, R.id.login_name, "20150001");
		type(login, R.id.login_pwd, "wrong");
		click(login, R.id.btnLogin);
		// Code 1002 comes from the server's refusal and is shown in the toast, and the login flag
		// stays off.
		waitForToast("请求失败，错误码：1002");
		assertFalse(ProfilePreferenceUtils.getInstance().getHasLogin());
	}

	@Test
	public void anotherUsersLoginClearsTheLocalCacheTheSameUsersKeepsIt() throws Exception {
		LoginActivity login = startApp();
		Dao<HomeWork, Integer> homeWorkDao = OpenHelperManager
				.getHelper(login, DatabaseHelper.class).getHomeWorkDao();
		File recording = new File(GlobalVariable.ShareDir + "datatmp/1001/101.amr");
		// The preferences hold the previous user's email and phone; logging in with that phone
		// counts as the same user, and another email as a different one.
		ProfilePreferenceUtils.getInstance().setLogin_Name("pupil@example.com");
		ProfilePreferenceUtils.getInstance().setPhoneNum("13800138000");
		for (String name : new String[] { "13800138000", "lily@example.com" }) {
			// Each round adds one homework row and recreates a recording under datatmp. The same
			// user keeps both, so the count is 1, and the other user's login wipes both, so the
			// count drops to 0.
			homeWorkDao.create(new HomeWork());
			recording.getParentFile().mkdirs();
			recording.createNewFile();
			type(login, R.id.login_name, name);
			click(login, R.id.btnLogin);
			boolean sameUser = name.equals("13800138000");
			assertEquals(sameUser, recording.exists());
			assertEquals(sameUser ? 1 : 0, homeWorkDao.countOf());
		}
	}

	@Test
	public void backClosesTheApp() {
		startApp().onBackPressed();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
