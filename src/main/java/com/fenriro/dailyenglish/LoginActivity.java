/*
 * Runs student sign-in: it checks the login name's format and clears local caches when the name
 * belongs to a different account than the stored one, then chains two requests. Login() posts the
 * credentials and, on resp_code 0, keeps the returned auth code in GlobalVariable and saves the
 * password. GetUserProfile() then fetches the profile with that code, writes every field to
 * ProfilePreferenceUtils and opens BaseFragmentActivity through GotoMain(). The register and
 * password-recovery buttons open their activities with a slide transition, and Back kills the
 * whole process.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.FileUtil;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends TitleSherlockActivity {
	private Button btnLogin = null;
	private ProgressDialog mProgressDialog = null;
	private DatabaseHelper databaseHelper = null;
	private EditText edtLoginPwd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "登录", false, null);
		MyApp.getContext().addActivity(this);
		setContentView(R.layout.activity_login);
		edtLoginPwd = (EditText) findViewById(R.id.login_pwd);

		ScrollView scrollview_login = (ScrollView) findViewById(R.id.scrollview_login);
		scrollview_login.setVerticalScrollBarEnabled(false);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText edtLoginName = (EditText) findViewById(R.id.login_name);
				String loginname = edtLoginName.getText().toString();
				String loginpwd = edtLoginPwd.getText().toString();

				// Accepted names are an email address, exactly eight digits, or an eleven-digit
				// mobile number beginning 13x, 15x (x not 4) or 18x (x 0 or 5 to 9); for example
				// 13912345678 passes the third pattern and 12345678 the second, while 1234567
				// fails all of them and gets a field error.
				if (loginname != null
						&& !loginname.trim().equals("")
						&& (loginname
								.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")
								|| loginname.matches("^\\d{8}$") || loginname
									.matches("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"))) {

					// Caches are wiped only when the name matches none of the stored login name,
					// account number or phone number, so a different account starts without the
					// previous account's cached data.
					if (!ProfilePreferenceUtils.getInstance().getLogin_Name()
							.equals(loginname)
							&& !ProfilePreferenceUtils.getInstance()
									.getDds_Num().equals(loginname)
							&& !ProfilePreferenceUtils.getInstance()
									.getPhoneNum().equals(loginname)) {

						// A SQLException from the database wipe is only logged; the image and file
						// caches are still cleared and login still goes ahead.
						try {
							getHelper().cleanCache();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiscCache();
						File file = new File(GlobalVariable.ShareDir);
						FileUtil.cleanfiles(file);

					}
					Login(loginname, loginpwd);

				} else {
					edtLoginName.setError("请输入正确内容！");
				}
			}
		});

		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
				// Build.VERSION.SDK is a string and is parsed here; the slide transition is
				// applied only on ECLAIR or later.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR)
					LoginActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);// 向左滑入效果
			}
		});

		Button btnRemembPwd = (Button) findViewById(R.id.btnRemembPwd);
		btnRemembPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RememberPwdActivity.class);
				LoginActivity.this.startActivity(intent);
				if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ECLAIR)
					LoginActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);// 向左滑入效果
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back kills the process instead of finishing, so no earlier screen is shown.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		// Releases the ORMLite helper only if getHelper() acquired one, which keeps the manager's
		// count balanced.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	class LoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "";
		}

		protected void onPostExecute(String result) {
		}
	}

	/**
	 * 登陆
	 */
	private void Login(String loginname, final String pwd) {
		// Credentials go as a JSON body with a fixed user_type of student; pwd is final so the
		// success callback can save it.
		final String url = GlobalVariable.baseUri + "user_login";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_type", "student");
		params.put("login_name", loginname);
		params.put("login_passwd", pwd);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("正在登录，请稍后...");
		mProgressDialog.show();

		VolleyRequestManager.addRequest(
				new JsonObjectRequest(Request.Method.POST, url,
						new JSONObject(params),

						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// The dialog closes here, before the profile request, so the
									// second request runs without a progress indicator.
									mProgressDialog.dismiss();
									int rsp_code = response.getInt("resp_code");
									if (rsp_code == 0) {
										// The auth code is stored in GlobalVariable first because
										// GetUserProfile() builds its URL from it.
										GlobalVariable.Personal_Auth_Code = response
												.getString("personal_auth_code");
										ProfilePreferenceUtils.getInstance()
												.setPasswd(pwd);

										GetUserProfile();
									} else {
										// Non-zero codes are passed to Util.HttpRespone with this
										// activity, and the user stays on the login screen.
										Util.HttpRespone(rsp_code,
												LoginActivity.this);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						},

						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								Toast.makeText(LoginActivity.this, "无法连接上服务！",
										Toast.LENGTH_SHORT).show();
							}
						}), "lis");

	}

	/**
	 * 进入主界面
	 */
	private void GotoMain() {
		// Finishing before starting the main screen keeps this activity off the back stack.
		finish();
		Intent intentMain = new Intent();
		intentMain.setClass(this, BaseFragmentActivity.class);
		startActivity(intentMain);
	}

	/**
	 * 获取用户信息
	 */
	private void GetUserProfile() {
		// The auth code is a path segment: base URI + "get_user_profile/" + the code that Login()
		// received.
		final String url = GlobalVariable.baseUri
				+ "get_user_profile/"
				+ GlobalVariable.Personal_Auth_Code;

		VolleyRequestManager.addRequest(
				new JsonObjectRequest(
						Request.Method.GET,
						url,
						null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									int rsp_code = response.getInt("resp_code");
									if (rsp_code == 0) {

										// All fields are read before any is saved, so a missing
										// key throws JSONException before anything is written, and
										// a toast shows instead of navigation.
										String login_name = response
												.getString("login_name"); // 登录名
										String user_name = response
												.getString("user_name");// 用户名
										String dds_num = response
												.getString("dds_num");// 账号
										String gender = response
												.getString("gender");// 性别
										String birthday = response
												.getString("birthday");// 生日
										String phonenum = response
												.getString("phone_num"); // 联系方式

										// The small avatar is read from the key picture_uri_small1
										// and stored as Picture_Uri_Small, which LeftMenuFragment
										// displays.
										String picture_uri_small = response
												.getString("picture_uri_small1"); // 小头像
										String picture_uri_big = response
												.getString("picture_uri_big"); // 大头像

										// 保存数据
										ProfilePreferenceUtils.getInstance()
												.setHasLogin(true);
										// The auth code is persisted here alongside the in-memory
										// copy kept in GlobalVariable.
										ProfilePreferenceUtils.getInstance()
												.setPerson_Auth_Code(
														GlobalVariable.Personal_Auth_Code);
										ProfilePreferenceUtils.getInstance()
												.setLogin_Name(login_name);
										ProfilePreferenceUtils.getInstance()
												.setUser_Name(user_name);
										ProfilePreferenceUtils.getInstance()
												.setDds_Num(dds_num);
										ProfilePreferenceUtils.getInstance()
												.setBirthday(birthday);
										ProfilePreferenceUtils.getInstance()
												.setGender(gender);
										ProfilePreferenceUtils.getInstance()
												.setPhoneNum(phonenum);
										ProfilePreferenceUtils.getInstance()
												.setPicture_Uri_Small(
														picture_uri_small);
										ProfilePreferenceUtils.getInstance()
												.setPicture_Uri_Big(
														picture_uri_big);

										// Navigation happens only after every field is stored, so
										// the main screen reads the new profile.
										GotoMain();

									} else {
										Util.HttpRespone(rsp_code,
												LoginActivity.this);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(LoginActivity.this,
											"程序出错了！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						},

						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								Toast.makeText(LoginActivity.this, "无法连接上服务！",
										Toast.LENGTH_SHORT).show();
								// A failed profile request still opens the main screen, with
								// whatever profile values were stored before.
								GotoMain();
							}
						}), "lis");
	}
}
