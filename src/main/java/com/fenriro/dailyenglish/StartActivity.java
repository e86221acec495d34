/*
 * Splash screen that sets up global configuration and routes to the next screen. startMainActivity
 * reads BASE_API_URL and PUBLIC_ROOT_DIR from the manifest meta-data into GlobalVariable, prepares
 * the share folder and image options, and sends users with no saved login to LoginActivity. A
 * saved login restores the auth code and, when online, runs CheckAppVesion. That call either
 * offers an update through showNoticeDialog or goes on to GetUserProfile, which refreshes the
 * preferences and opens BaseFragmentActivity. Every route ends in GotoNext, which waits one second
 * before switching screens.
 */
package com.fenriro.dailyenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenriro.dailyenglish.utils.FileUtil;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.UpdateManager;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

	/**
	 * Created only when the meta-data lookup succeeds; CheckAppVesion and the update dialog use
	 * it.
	 */
	UpdateManager updateManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		startMainActivity();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_CANCELED result from an activity started for a result resumes the start flow at
		// the profile fetch; other results do nothing.
		if(resultCode == RESULT_CANCELED){
			GetUserProfile();
		}	
	}
	
	public void startMainActivity() {
		try {
			// baseUri must be set here before any request, because every endpoint URL in these
			// activities is built from it.
			GlobalVariable.baseUri = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData.getString("BASE_API_URL");
			GlobalVariable.RootDir = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA).metaData.getString("PUBLIC_ROOT_DIR");
			// The share directory is the external storage path plus the root name and a trailing
			// slash; with a root name of abc it ends in /abc/.
			GlobalVariable.ShareDir = Environment.getExternalStorageDirectory() + "/"+ GlobalVariable.RootDir + "/";
			FileUtil.init( GlobalVariable.ShareDir);	
			GlobalVariable.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_boy) 
			.showImageForEmptyUri(R.drawable.head_boy) 
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			
			updateManager = new UpdateManager(this);	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The stored login flag is set by the profile fetches in this activity and in
		// RegisterActivity; without it the user goes to login with no network call.
		if(ProfilePreferenceUtils.getInstance().getHasLogin()){
			GlobalVariable.Personal_Auth_Code = ProfilePreferenceUtils.getInstance().getPerson_Auth_Code();
			if(Util.isNetworkAvailable(this)){
				CheckAppVesion();
			}else{
				// Offline, the app opens the main screen with the profile already saved in
				// preferences and skips the version check.
				GotoNext(BaseFragmentActivity.class);
			}
		} else {
			GotoNext(LoginActivity.class);
		}
	}
	private void GotoNext(final Class<?> cls){	
		// The one-second delay keeps the splash visible, and finish after startActivity removes
		// the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(StartActivity.this, cls);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
	
	public void GetUserProfile() {
		String url = GlobalVariable.baseUri + "get_user_profile/"
				+ GlobalVariable.Personal_Auth_Code;
		JsonObjectRequest jsonreq = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int rsp_code = response.getInt("resp_code");
							if (rsp_code == 0) {
								String login_name = response.getString("login_name");
								String user_name = response.getString("user_name");
								String dds_num = response.getString("dds_num");
								String gender = response.getString("gender");
								String birthday = response.getString("birthday");
								String phonenum = response.getString("phone_num");
								String picture_uri_small = response.getString("picture_uri_small1");
								String picture_uri_big = response.getString("picture_uri_big");
								
								ProfilePreferenceUtils.getInstance().setHasLogin(true);
								ProfilePreferenceUtils.getInstance().setPerson_Auth_Code(GlobalVariable.Personal_Auth_Code);
								ProfilePreferenceUtils.getInstance().setLogin_Name(login_name);
								ProfilePreferenceUtils.getInstance().setUser_Name(user_name);
								ProfilePreferenceUtils.getInstance().setDds_Num(dds_num);
								ProfilePreferenceUtils.getInstance().setBirthday(birthday);
								ProfilePreferenceUtils.getInstance().setGender(gender);
								ProfilePreferenceUtils.getInstance().setPhoneNum(phonenum);
								ProfilePreferenceUtils.getInstance().setPicture_Uri_Small(picture_uri_small);
								ProfilePreferenceUtils.getInstance().setPicture_Uri_Big(picture_uri_big);
								GotoNext(BaseFragmentActivity.class);
							} else {
								Util.HttpRespone(rsp_code, StartActivity.this);
							}
					    } catch (JSONException e) {
					    	e.printStackTrace();
					    	Toast.makeText(StartActivity.this, "程序出错了！", Toast.LENGTH_SHORT).show();
					    }
					}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(StartActivity.this, "无法连接上服务！", Toast.LENGTH_SHORT).show();
							// A failed profile fetch still opens the main screen with whatever
							// profile data the preferences already hold; a non-zero resp_code or a
							// parse error stays on this screen instead.
							GotoNext(BaseFragmentActivity.class);
							}
						});
		// Only this request gets a custom timeout, GlobalVariable.MY_SOCKET_TIMEOUT_MS, and it
		// keeps Volley's default retry count and backoff multiplier.
		jsonreq.setRetryPolicy(new DefaultRetryPolicy(GlobalVariable.MY_SOCKET_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleyRequestManager.addRequest(jsonreq, "lis");
	}
	private void CheckAppVesion(){
		final String app_version =  updateManager.getVersionCode(this);
		// The version code from updateManager goes into the URL after a literal 0 path segment,
		// and the request is a POST with no body.
		String url = GlobalVariable.baseUri + "app_version/" + 0 + "/" + app_version;
		VolleyRequestManager.addRequest(new JsonObjectRequest(Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int rsp_code = response.getInt("resp_code");						
							if (rsp_code == 0){
								String web_version = response.getString("app_version");
								String upgrade_desc = response.getString("upgrade_desc");
								final String app_download_url = response.getString("app_download_url");
								// Versions are compared as floats: a local 1.0 against a server
								// 1.1 shows the update dialog, while an equal or higher local
								// value goes straight to the profile.
								if(Float.parseFloat(app_version) < Float.parseFloat(web_version)){
									showNoticeDialog(upgrade_desc, app_download_url);
								}else{
									GetUserProfile();
								}
							} else {
								// A non-zero code, like a network error below, never blocks
								// startup; both continue to the profile fetch.
								Util.HttpRespone(rsp_code, StartActivity.this);
								GetUserProfile();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						GetUserProfile();
					}
				}), "lis");
	}
	/**
	 * 显示软件更新对话框
	 */
	public void showNoticeDialog(String upgrade_desc, final String download_url){
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(getString(R.string.soft_update_info)+"\r\n"+upgrade_desc);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Choosing update hands the download URL to updateManager.showDownloadDialog and
				// does not call GetUserProfile here.
				updateManager.showDownloadDialog(download_url);				
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Choosing later continues startup exactly as if no newer version existed.
				GetUserProfile();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
}
