/*
 * Registers a new student account and signs it in. A click on the commit button reads and checks
 * the form, shows a progress dialog and calls Register, which posts the form to the user_regist
 * endpoint. On success the returned auth code is stored in GlobalVariable, and GetUserProfile uses
 * it to fetch the profile, writes it to ProfilePreferenceUtils with the logged-in flag set, and
 * then GotoMain opens BaseFragmentActivity. The shared mProgressDialog must exist before Register
 * runs, because both request listeners dismiss it.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends TitleSherlockActivity {
	
	private Button btnCommitRegister = null;
	private ProgressDialog mProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "注册");
		setContentView(R.layout.activity_register);     
		MyApp.getContext().addActivity(this);
		
		btnCommitRegister = (Button) findViewById(R.id.btnCommitRegister);
		btnCommitRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				//get input
				EditText edtMail = (EditText) findViewById(R.id.reg_email);
				String user_email = edtMail.getText().toString();
				EditText edtName = (EditText) findViewById(R.id.reg_name);
				String user_name = edtName.getText().toString();
				Spinner spnSex = (Spinner) findViewById(R.id.reg_sex);	
				String gender = "";
				// Spinner position 0 maps to male and every other position to female, so the order
				// of the spinner entries decides the value sent.
				if(spnSex.getSelectedItemPosition() == 0){
					gender = "male";
				}else{	
					gender = "female";
				}
				EditText edtPwd = (EditText) findViewById(R.id.reg_pwd);
				String login_passwd = edtPwd.getText().toString();
				EditText edtRePwd = (EditText) findViewById(R.id.reg_repwd);
				String login_repasswd = edtRePwd.getText().toString();

				//verify input
				if(!user_email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")){
					edtMail.setError("请输入正确内容！");
				}else if(!login_passwd.equals(login_repasswd)){
					edtRePwd.setError("请确认两次密码一致！");
				}else{
					// With setCancelable(true) the back key can close the dialog, but the request
					// keeps running and its listeners still act when it returns.
					RegisterActivity.this.mProgressDialog = new ProgressDialog(RegisterActivity.this);
					mProgressDialog.setCancelable(true);
					mProgressDialog.setMessage("正在注册,请稍后...");				
                    mProgressDialog.show();  
                    Register(user_email, user_name, login_passwd, gender);
				} 
			}
		});		
	}
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			   
			}		
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Posts the registration as a JSON body built from the map, with user_type fixed to student
	 * and the email sent as login_name. The password parameter is final so that the success
	 * listener can save it to preferences.
	 */
	private void Register(String user_email, String user_name, final String login_passwd, String gender){
		String url = GlobalVariable.baseUri + "user_regist";
		
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_type", "student");
        params.put("user_name", user_name);
        params.put("login_name", user_email);
        params.put("login_passwd", login_passwd);
        params.put("gender", gender);
        
		VolleyRequestManager.addRequest(new JsonObjectRequest(Method.POST, url, new JSONObject(params), 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					mProgressDialog.dismiss();
					int rsp_code = response.getInt("resp_code");
					if (rsp_code == 0) {				
						// The auth code is stored globally first because GetUserProfile builds its
						// URL from GlobalVariable.Personal_Auth_Code.
						GlobalVariable.Personal_Auth_Code = response.getString("personal_auth_code");
						ProfilePreferenceUtils.getInstance().setPasswd(login_passwd);
						GetUserProfile();
					} else {
						// Any non-zero resp_code is handed to Util.HttpRespone with this activity,
						// and the user stays on the form.
						Util.HttpRespone(rsp_code, RegisterActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			}
		}), "lis");
		
	}
	private void GetUserProfile(){
		// The auth code is a path segment, so this must run only after a successful registration
		// has set it.
		String url = GlobalVariable.baseUri + "get_user_profile/" + GlobalVariable.Personal_Auth_Code;
		VolleyRequestManager.addRequest(new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {	
				try {
					int rsp_code = response.getInt("resp_code");
					if(rsp_code == 0){
						String login_name = response.getString("login_name");
						String user_name = response.getString("user_name");
						String dds_num = response.getString("dds_num");
						String gender = response.getString("gender");
						String birthday = response.getString("birthday");
						String phonenum = response.getString("phone_num");
						String picture_uri_small = response.getString("picture_uri_small1");
						String picture_uri_big = response.getString("picture_uri_big");
						
						// StartActivity reads this logged-in flag, together with the auth code, on
						// the next launch to skip the login screen.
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
						// GotoMain is reached only when all eight keys were read; a missing key
						// throws JSONException before any profile preference is written.
						GotoMain();
					} else {
						Util.HttpRespone(rsp_code, RegisterActivity.this);
					}
			    } catch (JSONException e) {
			    	e.printStackTrace();
			    	Toast.makeText(RegisterActivity.this, "程序出错了！", Toast.LENGTH_SHORT).show();
			    }
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				Toast.makeText(RegisterActivity.this, "无法连接上服务！", Toast.LENGTH_SHORT).show();
			}			
		}), "lis");
	}
	
	private void GotoMain(){
		// finish only marks the activity to close, so the startActivity below still runs, and the
		// registration screen leaves the back stack.
		finish();
		Intent intent = new Intent();	
		intent.setClass(RegisterActivity.this, BaseFragmentActivity.class);
		startActivity(intent);
	}
}
