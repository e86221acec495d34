package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void seededPupilLogsInAndReachesMainScreen() {
		login("pupil@example.com", "123456");
		ProfilePreferenceUtils profile = ProfilePreferenceUtils.getInstance();
		assertTrue(profile.getHasLogin());
		assertEquals("20150001", profile.getDds_Num());
		assertEquals("小明", profile.getUser_Name());
	}
}
