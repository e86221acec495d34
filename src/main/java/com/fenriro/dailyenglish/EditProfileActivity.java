/*
 * Edits one profile field, chosen by the "title" extra of the launching Intent. The title "出生日期"
 * selects the birthday DatePicker, any other title selects the user-name EditText, and the unused
 * view is hidden. The title bar's action listener reads the visible view and calls editbirthday or
 * editusername. Both POST to modify_user_profile/ with GlobalVariable.Personal_Auth_Code and the
 * one changed field. On resp_code 0 the new value is written to ProfilePreferenceUtils and the
 * activity finishes; other codes go to Util.HttpRespone, and network errors or an offline device
 * only show a toast and keep the screen open.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 修改用户资料
 */
public class EditProfileActivity extends TitleSherlockActivity
{
    EditText edit_profile;
    DatePicker edt_birthday;
    /**
     * Set from the Intent extras before super.onCreate runs, because it is both the displayed
     * title and the mode switch used by the listener.
     */
    String title;
    private ProgressDialog mProgressDialog = null;
    protected void onCreate(Bundle savedInstanceState)
    {
        // getExtras() and the "title" string are used without a null check, so the launcher must
        // always supply the title extra.
        Intent intent = getIntent();
        Bundle bundle =intent.getExtras();
        title = bundle.getString("title");
        super.onCreate(savedInstanceState, this,title, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The listener only runs on a later tap, by which point setContentView has already
                // filled edt_birthday and edit_profile.
                if(title.equals("出生日期")){
                    // DatePicker months start at 0, hence the + 1, and %02d pads month and day:
                    // month index 2 and day 7 give "-03-07" after the year.
                    String birthday =  edt_birthday.getYear() + "-"
                            + String.format("%02d", edt_birthday.getMonth() + 1)  + "-" +
                            String.format("%02d", edt_birthday.getDayOfMonth());
                    editbirthday(birthday);
                }else {
                    String name = edit_profile.getText().toString();
                    editusername(name);
                }
            }
        });
        MyApp.getContext().addActivity(this);

        setContentView(R.layout.activity_editprofile);
        edit_profile = (EditText)findViewById(R.id.edt_profile);
        // Filled with the stored name in both modes; in birthday mode the field is hidden and
        // never read.
        edit_profile.setText(ProfilePreferenceUtils.getInstance().getUser_Name());

        edt_birthday = (DatePicker)findViewById(R.id.edt_birthday);

        // Exactly one of the two input views stays visible; GONE also removes the other one from
        // the layout.
        if(title.equals("出生日期")){
            edit_profile.setVisibility(View.GONE);
        } else {
            edt_birthday.setVisibility(View.GONE);
        }

        if (Integer.valueOf(Build.VERSION.SDK)
                >= Build.VERSION_CODES.ECLAIR)
            overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
    }

    /**
     * Both edit methods share mProgressDialog and replace it on each call, and their listeners
     * dismiss whatever instance the field holds when they run.
     */
    private void editusername(final String user_name)
    {
        String url = GlobalVariable.baseUri + "modify_user_profile/";

        Map<String, String> params = new HashMap<String, String>();
        params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
        params.put("user_name", user_name);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.show();
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // The dialog is closed before parsing, so a missing resp_code, which throws
                    // JSONException, does not leave it open.
                    mProgressDialog.dismiss();
                    int rsp_code = response.getInt("resp_code");
                    if (rsp_code == 0)
                    {
                        // The local profile is updated only after the server accepts the change,
                        // so the stored name follows the server's answer.
                        ProfilePreferenceUtils.getInstance().setUser_Name(user_name);
                        finish();
                    }else {
                        Util.HttpRespone(rsp_code, EditProfileActivity.this);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                // Because the dialog is cancelable, it may already be gone; isShowing avoids a
                // second dismiss.
                if(mProgressDialog.isShowing()==true){
                    mProgressDialog.dismiss();
                }
                Toast.makeText(EditProfileActivity.this, "修改姓名失败！",
                        Toast.LENGTH_SHORT).show();
            }
        });

        if(Util.isNetworkAvailable(this)==true){
            VolleyRequestManager.addRequest(jsonreq, "lis");
        }else {
            mProgressDialog.dismiss();
            Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Mirrors editusername, but sends the birthday key with the year-month-day string built by the
     * title listener.
     */
    private void editbirthday(final String birthday)
    {
            String url = GlobalVariable.baseUri + "modify_user_profile/";

            Map<String, String> params = new HashMap<String, String>();
            params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
            params.put("birthday", birthday);

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("请稍后...");
            mProgressDialog.show();
            JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST,
                    url, new JSONObject(params), new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    try
                    {
                        mProgressDialog.dismiss();
                        int rsp_code = response.getInt("resp_code");
                        if (rsp_code == 0)
                        {
                            // Stores the same formatted string that was sent.
                            ProfilePreferenceUtils.getInstance().setBirthday(birthday);
                            finish();
                        }else {
                            Util.HttpRespone(rsp_code, EditProfileActivity.this);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    error.printStackTrace();
                    if(mProgressDialog.isShowing()==true){
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(EditProfileActivity.this, "修改出生日期失败！",
                            Toast.LENGTH_SHORT).show();
                }
            });

            if(Util.isNetworkAvailable(this)==true){
                VolleyRequestManager.addRequest(jsonreq, "lis");
            }else {
                // The dialog was shown before the connectivity check, so it must be closed when
                // the request is skipped.
                mProgressDialog.dismiss();
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
            }
        }

}
