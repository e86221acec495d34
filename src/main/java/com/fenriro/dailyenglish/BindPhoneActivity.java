/*
 * Binds a phone number to the signed-in account in two steps over Volley. Pressing the get-code
 * button stores the typed number in phoneNum, locks the button for 30 seconds and POSTs the number
 * with GlobalVariable.Personal_Auth_Code to request an SMS code. Pressing bind then POSTs that
 * code. The bind step relies on phoneNum from the earlier step and saves it into
 * ProfilePreferenceUtils only when the server answers resp_code 0, after which the activity
 * finishes. Non-zero codes go to Util.HttpRespone, while transport errors and an offline device
 * show toasts.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 绑定手机号码
 */

public class BindPhoneActivity extends TitleSherlockActivity
{
    /**
     * Kept as a field so the click listener and the delayed Runnable can disable, re-enable and
     * restyle the same button.
     */
    private Button btnValidate;
    /**
     * Created anew on each bind attempt; both Volley listeners dismiss whichever instance this
     * field holds when they run.
     */
    private ProgressDialog mProgressDialog = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, this, "绑定手机号码");
        MyApp.getContext().addActivity(this);
        setContentView(R.layout.activity_bindphone);
        initView();
        if (Integer.valueOf(Build.VERSION.SDK)
                >= Build.VERSION_CODES.ECLAIR)
            overridePendingTransition(R.anim.in_from_right_quick,
                    R.anim.out_to_left_quick);

    }
    private void initView()
    {
        btnValidate = (Button)findViewById(R.id.btn_get_validate_code);
        btnValidate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Disabling the button and swapping to the pressed drawable before the request
                // stops repeated taps from queuing more code requests until the delay below ends.
                btnValidate.setEnabled(false);
                btnValidate.setBackgroundResource(R.drawable.l_btn_down1);
                // The Handler is created on the UI thread, so the Runnable that restores the
                // button runs there. 1000 * 30 gives 30000 ms, and the Runnable fires whether or
                // not the request succeeded.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnValidate.setEnabled(true);
                        btnValidate.setBackgroundResource(R.drawable.l_btn1);
                    }
                }, 1000 * 30);

                EditText edtPhone = (EditText) findViewById(R.id.mobilephonenum);
                // The number is written to the field, not a local, because bindphone reads it
                // later; if this button was never pressed, the field still holds its initial
                // value.
                phoneNum = edtPhone.getText().toString();
                getvalidate(phoneNum);
            }
        });
        Button btnBindPhone = (Button)findViewById(R.id.btnBindPhome);
        btnBindPhone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                EditText edtValidate = (EditText) findViewById(R.id.edt_validate_code);
                String sms_code  = edtValidate.getText().toString();
                bindphone(sms_code, phoneNum);
            }
        });
    }

    String phoneNum = "";

    private void getvalidate(String phoneNum)
    {
        String url = GlobalVariable.baseUri + "sms_bind_phonenum_auth_code/";

        Map<String, String> params = new HashMap<String, String>();
        params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
        params.put("phone_number", phoneNum);
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    int rsp_code = response.getInt("resp_code");
                    // A zero resp_code is left silent here; any other value goes to
                    // Util.HttpRespone with this activity.
                    if (rsp_code != 0)
                    {
                        Util.HttpRespone(rsp_code, BindPhoneActivity.this);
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
                Toast.makeText(BindPhoneActivity.this, "获取验证码失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // When offline, the request is never queued, so neither listener runs and only the toast
        // appears.
        if(Util.isNetworkAvailable(this)==true){
            VolleyRequestManager.addRequest(jsonreq, "lis");
        }else {
            Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * phoneNum is not part of the request body; it is only stored locally once the server accepts
     * the SMS code.
     */
    private void bindphone(String sms_auth_code, final String phoneNum)
    {
        String url = GlobalVariable.baseUri + "bind_phonenum/";

        Map<String, String> params = new HashMap<String, String>();
        params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
        params.put("sms_auth_code", sms_auth_code);

        mProgressDialog = new ProgressDialog(this);
        // Because the dialog is cancelable, the user may already have closed it when the error
        // listener runs, which is why that listener checks isShowing first.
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
                    // The dialog is dismissed before resp_code is read, so it closes even if the
                    // key is missing and getInt throws JSONException.
                    mProgressDialog.dismiss();
                    int rsp_code = response.getInt("resp_code");
                    if (rsp_code == 0)
                    {// 绑定成功
                        //更新配置中的手机号码
                        ProfilePreferenceUtils.getInstance().setPhoneNum(phoneNum);
                        Toast.makeText(BindPhoneActivity.this, "手机号绑定成功！",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else
                    {
                        Util.HttpRespone(rsp_code, BindPhoneActivity.this);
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
                if(mProgressDialog.isShowing()==true){
                    mProgressDialog.dismiss();
                }
                Toast.makeText(BindPhoneActivity.this, "绑定手机号码失败！",
                        Toast.LENGTH_SHORT).show();
            }
        });

        if(Util.isNetworkAvailable(this)==true){
            VolleyRequestManager.addRequest(jsonreq, "lis");
        }else {
            // The dialog was shown above before the network check, so it has to be closed here
            // when no request is sent.
            mProgressDialog.dismiss();
            Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }
}
