/*
 * Lets a signed-in user change their password. Clicking the button checks that the two
 * new-password fields match and that the old password equals the one held in
 * ProfilePreferenceUtils. Only then does modifypwd POST the new password to the server through
 * Volley. A success response stores the new password locally and closes the screen; any other code
 * is passed to Util.HttpRespone.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends TitleSherlockActivity 
{
	/**
	 * Shared between modifypwd and the Volley callbacks; a new dialog is created on each
	 * submission.
	 */
	private ProgressDialog mProgressDialog = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "修改密码");
		MyApp.getContext().addActivity(this);
		setContentView(R.layout.activity_modifypwd);
		
		initView();
		 // The SDK string is parsed to an int so the slide-in animation is applied only on ECLAIR
		 // or later.
		 if(Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR){
			 overridePendingTransition(R.anim.in_from_right_quick, R.anim.out_to_left_quick); 
	    }
	}
	private void initView()
	{
		Button btnModifyPwd = (Button) findViewById(R.id.btnModifyPwd);
		btnModifyPwd.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View arg0){
				EditText edtNewPwd = (EditText) findViewById(R.id.edt_newpwd);
				EditText  edtReNewPwd = (EditText) findViewById(R.id.edt_renewpwd);
				String newpwd = edtNewPwd.getText().toString();
				String renewpwd = edtReNewPwd.getText().toString();
				// Confirmation mismatch is checked first and returns with a toast, so no
				// old-password check or request happens.
				if(!newpwd.equals(renewpwd))
				{
					Toast.makeText(ModifyPwdActivity.this, "新密码两次输入不同！", Toast.LENGTH_SHORT).show();				
					return;
				}
				EditText edtOldPwd = (EditText) findViewById(R.id.edt_oldpwd);
				String oldpwd = edtOldPwd.getText().toString();
				// The old password is checked against the locally stored preference, not by the
				// server.
				if(!oldpwd.equals(ProfilePreferenceUtils.getInstance().getPasswd()))
				{
					Toast.makeText(ModifyPwdActivity.this, "老密码输入不对！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				modifypwd(newpwd);
			}
			
		});
	}
	private void modifypwd(final String newpwd)
	{			
		String url = GlobalVariable.baseUri + "modify_user_profile/";
		HashMap<String, String> params = new HashMap<String, String>();
		// The map becomes the JSON body: the auth code identifies the user and login_passwd
		// carries the new value.
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("login_passwd", newpwd);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.show();			
		
		JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params),new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					try {
						mProgressDialog.dismiss();						
						int rsp_code = response.getInt("resp_code");
						// On code 0 the stored password is updated, so later old-password checks
						// compare against the new value.
						if(rsp_code == 0)
						{
							ProfilePreferenceUtils.getInstance().setPasswd(newpwd);
							Toast.makeText(ModifyPwdActivity.this, "修改密码成功！",Toast.LENGTH_SHORT).show();
							finish();
						}
						else
						{
							Util.HttpRespone(rsp_code, ModifyPwdActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}							
				}},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// The dialog is cancelable, so the user may already have dismissed it.
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				Toast.makeText(ModifyPwdActivity.this, "修改密码失败！", Toast.LENGTH_SHORT).show();
				
			}
		});
		// The dialog is already showing here, so the offline branch must dismiss it itself.
		if(Util.isNetworkAvailable(this))
		{
			VolleyRequestManager.addRequest(jsonreq, "lis");
		}
		else
		{
			mProgressDialog.dismiss();
			Toast.makeText(ModifyPwdActivity.this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
		}
	}
}
