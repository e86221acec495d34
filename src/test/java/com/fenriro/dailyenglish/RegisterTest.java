/*
 * Checks the registration form: an email without @ is flagged on its field, and differing
 * passwords are flagged on the repeat field, with no dialog opened for either. It also checks that
 * a fully registered account ends on the main screen with its profile saved.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTestCase {

	@Test
	public void badEmailAndUnequalPasswordsAreCaughtOnTheForm() {
		LoginActivity login = startApp();
		click(login, R.id.btnRegister);
		RegisterActivity register = next(RegisterActivity.class);
		// The btnExtract button is hidden on the register screen from the start.
		assertEquals(View.GONE, register.findViewById(R.id.btnExtract).getVisibility());
		type(register, R.id.reg_email, "pupil.example.com");
		type(register, R.id.reg_pwd, "123456");
		type(register, R.id.reg_repwd, "123456");
		click(register, R.id.btnCommitRegister);
		assertEquals("请输入正确内容！", ((EditText) register.findViewById(R.id.reg_email)).getError());

		// A mixed-case email passes the email check, so the only error left is the password
		// mismatch.
		type(register, R.id.reg_email, "New@mail.Example.com");
		type(register, R.id.reg_repwd, "654321");
		click(register, R.id.btnCommitRegister);
		assertEquals("请确认两次密码一致！", ((EditText) register.findViewById(R.id.reg_repwd)).getError());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newAccountReachesTheMainScreenWithItsProfileSaved() {
		registerNewPupil();
		ProfilePreferenceUtils profile = ProfilePreferenceUtils.getInstance();
		assertTrue(profile.getHasLogin());
		assertTrue(profile.getLogin_Name().endsWith("@example.com"));
		assertEquals("新同学", profile.getUser_Name());
		assertEquals("male", profile.getGender());
		// The new account gets an eight-digit number, and the second password typed is the one
		// saved.
		assertTrue(profile.getDds_Num().matches("\\d{8}"));
		assertEquals("654321", profile.getPasswd());
	}
}
