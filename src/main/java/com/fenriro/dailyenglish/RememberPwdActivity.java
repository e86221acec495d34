/*
 * Resets a forgotten password in two steps over SMS. The code button calls getvalidate, which
 * posts the phone number to sms_reset_passwd_get_authcode/ and locks the phone field and the
 * button until that request fails. The reset button calls resetpassword, which posts the phone
 * number with the typed code to sms_reset_passwd_answer/ and closes the activity on success. Both
 * methods share mProgressDialog, and both skip the request entirely when Util.isNetworkAvailable
 * reports no network.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RememberPwdActivity extends TitleSherlockActivity {
	
	private Button btnResetPwd = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Looked up lazily by the code button, or by the reset button if that is pressed first; the
	 * getvalidate callbacks also use it to unlock the field.
	 */
	EditText edtPhone;
	Button btnSmsCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "重置密码");
		setContentView(R.layout.activity_resetpwd);     
		MyApp.getContext().addActivity(this);
		
		btnSmsCode = (Button)findViewById(R.id.get_validate_code_btn);
		btnSmsCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edtPhone = (EditText)findViewById(R.id.mobilephone);
				// Disabled before sending so the number cannot change while a code is requested;
				// after a success both stay disabled, so the code stays tied to that number.
				edtPhone.setEnabled(false);
				btnSmsCode.setEnabled(false);
				String phoneNum = edtPhone.getText().toString();
				getvalidate(phoneNum);
			}
		});
		
		
		btnResetPwd = (Button) findViewById(R.id.btnRestPwd);
		btnResetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				//get input
				EditText edtValidate = (EditText) findViewById(R.id.input_validate_code);
				String sms_code = edtValidate.getText().toString();
				// Covers a reset pressed before any code request, when the field has not been
				// looked up yet.
				if (edtPhone == null) {
					edtPhone = (EditText)findViewById(R.id.mobilephone);
				}
				// The number is read at click time, so it is the one the code went to, unless an
				// earlier code request failed and re-enabled the field.
				String phoneNum = edtPhone.getText().toString();
				resetpassword(phoneNum,sms_code);
			}
		});		
	}

	private void getvalidate(String phoneNum){
		String url = GlobalVariable.baseUri + "sms_reset_passwd_get_authcode/";
		
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone_number", phoneNum);
        
     
        // Each call replaces the field with a new dialog; the listeners read the field when they
        // fire, so they dismiss whichever dialog is current.
        mProgressDialog = new ProgressDialog(RememberPwdActivity.this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("请稍后...");				
        mProgressDialog.show(); 
		JsonObjectRequest jsonreq = new JsonObjectRequest(Method.POST, url, new JSONObject(params), 
				new Response.Listener<JSONObject>() {
		
			@Override
			public void onResponse(JSONObject response) {
				try {

					mProgressDialog.dismiss();
					int rsp_code = response.getInt("resp_code");
					if (rsp_code == 0) {
						Toast.makeText(RememberPwdActivity.this, "获取验证码成功，等待接受短信", Toast.LENGTH_SHORT).show();		
					} else {
						// On a non-zero resp_code, a network error or no network, the phone field
						// and button are re-enabled so the user can ask again.
						Toast.makeText(RememberPwdActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						edtPhone.setEnabled(true);
						btnSmsCode.setEnabled(true);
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
				Toast.makeText(RememberPwdActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				edtPhone.setEnabled(true);
				btnSmsCode.setEnabled(true);
			}
		});
		// The request is built first but queued only when a network is available; otherwise the
		// dialog is closed at once.
		if(Util.isNetworkAvailable(this))
		{
			VolleyRequestManager.addRequest(jsonreq, "lis");
		}
		else
		{
			mProgressDialog.dismiss();
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			edtPhone.setEnabled(true);
			btnSmsCode.setEnabled(true);
		}
	}

private void resetpassword(String phoneNum,String sms_auth_code){
	String url = GlobalVariable.baseUri + "sms_reset_passwd_answer/";
	
	HashMap<String, String> params = new HashMap<String, String>();
    params.put("phone_number", phoneNum);
    params.put("sms_auth_code", sms_auth_code);
    
 
    mProgressDialog = new ProgressDialog(RememberPwdActivity.this);
	mProgressDialog.setCancelable(true);
	mProgressDialog.setMessage("请稍后...");				
    mProgressDialog.show(); 
	JsonObjectRequest jsonreq = new JsonObjectRequest(Method.POST, url, new JSONObject(params), 
			new Response.Listener<JSONObject>() {
	
		@Override
		public void onResponse(JSONObject response) {
			try {

				mProgressDialog.dismiss();
				int rsp_code = response.getInt("resp_code");
				if (rsp_code == 0) {
					Toast.makeText(RememberPwdActivity.this, "新密码会通过短信发送到手机，请注意查收", Toast.LENGTH_SHORT).show();		
					// Success closes this activity; failures leave it open, and non-zero codes are
					// passed to Util.HttpRespone.
					finish();
				} else {
					Util.HttpRespone(rsp_code, RememberPwdActivity.this);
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
			Toast.makeText(RememberPwdActivity.this, "重置密码失败！", Toast.LENGTH_SHORT).show();
		}
	});
	if(Util.isNetworkAvailable(this))
	{
		VolleyRequestManager.addRequest(jsonreq, "lis");
	}
	else
	{
		mProgressDialog.dismiss();
		Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
	} 
}

		
}
