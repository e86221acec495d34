/*
 * Covers resetting a password by phone: a bound number gets a code, the reset sends a new password
 * that then logs in, and a phone with no binding or a missing network hands the field and button
 * back.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RememberPwdTest extends AppTestCase {

	@Test
	public void codeSentToABoundPhoneResetsThePasswordWhichThenLogsIn() {
		LoginActivity login = startApp();
		click(login, R.id.btnRemembPwd);
		RememberPwdActivity reset = next(RememberPwdActivity.class);
		type(reset, R.id.mobilephone, "13700137001");
		click(reset, R.id.get_validate_code_btn);
		waitForToast("获取验证码成功，等待接受短信");
		// lastSms returns the latest message sent to that phone: first the validation code, and
		// after the reset the new password used to log in.
		type(reset, R.id.input_validate_code, lastSms("13700137001"));
		click(reset, R.id.btnRestPwd);
		waitForToast("新密码会通过短信发送到手机，请注意查收");
		assertTrue(reset.isFinishing());

		type(login, R.id.login_name, "13700137001");
		type(login, R.id.login_pwd, lastSms("13700137001"));
		click(login, R.id.btnLogin);
		next(BaseFragmentActivity.class);
	}

	@Test
	public void unboundPhoneOrNoNetworkGivesTheFieldAndButtonBack() {
		LoginActivity login = startApp();
		click(login, R.id.btnRemembPwd);
		RememberPwdActivity reset = next(RememberPwdActivity.class);
		type(reset, R.id.mobilephone, "13600136000");
		click(reset, R.id.get_validate_code_btn);
		// The phone field is disabled while the request runs and enabled again once the failure
		// toast appears.
		assertFalse(reset.findViewById(R.id.mobilephone).isEnabled());
		waitForToast("获取验证码失败");
		assertTrue(reset.findViewById(R.id.mobilephone).isEnabled());
		assertTrue(reset.findViewById(R.id.get_validate_code_btn).isEnabled());

		// With no network the click is refused at once with a toast, and no progress dialog may be
		// left showing.
		shadowOf((ConnectivityManager) reset.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		click(reset, R.id.get_validate_code_btn);
		waitForToast("当前网络不可用！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(reset.findViewById(R.id.mobilephone).isEnabled());
		assertTrue(reset.findViewById(R.id.get_validate_code_btn).isEnabled());
	}
}
