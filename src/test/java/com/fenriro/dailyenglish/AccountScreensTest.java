/*
 * Drives the account screens end to end against the stub server: joining classes by code, binding
 * a phone with the SMS code the server logs, changing the password, editing the profile and
 * sending feedback. Each test starts from registerNewPupil or from a login, so the state it checks
 * belongs to a fresh or a known account. The expected toasts, including the server's error codes,
 * are the ones the server returns.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.TextView;

import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;

public class AccountScreensTest extends AppTestCase {

	@Test
	public void joinsAClassByCodeAndTheTrialClassAndTheListFetchesTheirWorks() {
		BaseFragmentActivity main = registerNewPupil();
		// The list's adapter exists, meaning it has loaded, but holds no works, because a new
		// pupil is in no class.
		waitUntil(() -> homeworks(main) != null && jobIds(main).isEmpty());
		openMenu(main, "加入班级");
		JoinClassActivity join = next(JoinClassActivity.class);
		// The server refuses this code with error code 1006, which reaches the user through
		// Util.HttpRespone's toast. The next code joins a class that has two works.
		type(join, R.id.edt_class_code, "12345678");
		click(join, R.id.btnJoinClass);
		waitForToast("请求失败，错误码：1006");
		type(join, R.id.edt_class_code, "40020002");
		click(join, R.id.btnJoinClass);
		waitForToast("加入班级成功！");
		// On success the join screen closes itself, and the main list fetches the new works
		// without a pull.
		assertTrue(join.isFinishing());
		waitUntil(() -> jobIds(main).size() == 2);

		openMenu(main, "加入班级");
		// The trial-class button needs no code and brings one more work, making three in all.
		click(next(JoinClassActivity.class), R.id.btnJoinTrialClass);
		waitUntil(() -> jobIds(main).size() == 3);
	}

	@Test
	public void bindsAPhoneByItsSmsCodeAndTheMenuItemGoes() {
		BaseFragmentActivity main = registerNewPupil();
		assertTrue(menuTitles(main).contains("绑定手机号码"));
		openMenu(main, "绑定手机号码");
		BindPhoneActivity bind = next(BindPhoneActivity.class);
		// Builds an 11-digit number from "139" plus the first eight digits of the nano clock, so
		// the number differs between runs.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		type(bind, R.id.mobilephonenum, phone);
		click(bind, R.id.btn_get_validate_code);
		// The code button is disabled as soon as it is tapped, before any SMS arrives.
		assertFalse(bind.findViewById(R.id.btn_get_validate_code).isEnabled());
		// lastSms reads the server's log, so this waits for the server to have written the SMS.
		waitUntil(() -> lastSms(phone) != null);
		type(bind, R.id.edt_validate_code, lastSms(phone));
		click(bind, R.id.btnBindPhome);
		waitForToast("手机号绑定成功！");
		assertEquals(phone, ProfilePreferenceUtils.getInstance().getPhoneNum());
		// The bind item is gone only after the main screen is resumed, as happens when the bind
		// screen closes over it.
		resume(main);
		assertFalse(menuTitles(main).contains("绑定手机号码"));
	}

	@Test
	public void changesThePasswordOnlyWhenNewPasswordsMatchAndOldIsRight() {
		BaseFragmentActivity main = registerNewPupil();
		openMenu(main, "修改密码");
		ModifyPwdActivity modify = next(ModifyPwdActivity.class);
		type(modify, R.id.edt_oldpwd, "654321");
		type(modify, R.id.edt_newpwd, "111111");
		type(modify, R.id.edt_renewpwd, "222222");
		click(modify, R.id.btnModifyPwd);
		// Mismatched new passwords are refused first. The next attempt makes them match but gives
		// a wrong old password. The third attempt succeeds and stores the new password locally.
		waitForToast("新密码两次输入不同！");
		type(modify, R.id.edt_oldpwd, "000000");
		type(modify, R.id.edt_renewpwd, "111111");
		click(modify, R.id.btnModifyPwd);
		waitForToast("老密码输入不对！");
		type(modify, R.id.edt_oldpwd, "654321");
		click(modify, R.id.btnModifyPwd);
		waitForToast("修改密码成功！");
		assertEquals("111111", ProfilePreferenceUtils.getInstance().getPasswd());
	}

	@Test
	public void profileShowsTheSavedProfileAndEditsNameAndBirthday() throws Exception {
		BaseFragmentActivity main = registerNewPupil();
		click(main, R.id.img_head);
		ProfileActivity profile = next(ProfileActivity.class);
		// Registration saved the name 新同学 and a number, and the profile shows both.
		assertEquals("新同学", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(ProfilePreferenceUtils.getInstance().getDds_Num(),
				((TextView) profile.findViewById(R.id.tv_dds_num)).getText().toString());

		click(profile, R.id.ll_name);
		EditProfileActivity edit = next(EditProfileActivity.class);
		type(edit, R.id.edt_profile, "小刚");
		// The save button is shown once a name has been typed.
		assertTrue(edit.findViewById(R.id.btnExtract).isShown());
		click(edit, R.id.btnExtract);
		waitUntil(edit::isFinishing);
		resume(profile);
		assertEquals("小刚", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());

		// The birthday editor is a DatePicker whose months count from 0, so updateDate(2010, 2, 5)
		// means 5 March and is saved as 2010-03-05.
		click(profile, R.id.ll_birthday);
		edit = next(EditProfileActivity.class);
		((DatePicker) edit.findViewById(R.id.edt_birthday)).updateDate(2010, 2, 5);
		click(edit, R.id.btnExtract);
		waitUntil(edit::isFinishing);
		assertEquals("2010-03-05", ProfilePreferenceUtils.getInstance().getBirthday());

		// Reading the profile back from the server shows that the edits were sent, not only stored
		// on the device.
		JSONObject saved = serverGet("get_user_profile/" + GlobalVariable.Personal_Auth_Code);
		assertEquals("小刚", saved.getString("user_name"));
		assertEquals("2010-03-05", saved.getString("birthday"));
	}

	@Test
	public void feedbackIsSentAndEmptyFeedbackRefused() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		openMenu(main, "意见反馈");
		FeedBackActivity feedback = next(FeedBackActivity.class);
		// An empty feedback is still sent, and the server refuses it with code 1008.
		click(feedback, R.id.btnFeedback);
		waitForToast("请求失败，错误码：1008");
		type(feedback, R.id.edt_feedback, "很好用");
		click(feedback, R.id.btnFeedback);
		waitForToast("成功提交意见");
	}
}
