/*
 * Joins the student to a class by class code. Two buttons feed JoinClass: one passes the code
 * typed into the EditText, and the trial-class button passes a fixed code. JoinClass POSTs the
 * code, an empty reason and GlobalVariable.Personal_Auth_Code to student_join_class/ via Volley
 * under a cancelable progress dialog. On resp_code 0 it sends the com.fenriro.hw.UPDATE_CLASS
 * broadcast, shows a toast and finishes; other codes go to Util.HttpRespone, and transport errors
 * or no network only show a toast.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 加入班级
 */
public class JoinClassActivity extends TitleSherlockActivity {
    /**
     * A new dialog is made for each join attempt and stored here so both listeners can close it.
     */
    private ProgressDialog mProgressDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this, "加入班级");
        MyApp.getContext().addActivity(this);
        setContentView(R.layout.activity_joinclass);
        initView();
        if (Integer.valueOf(Build.VERSION.SDK)
                >= Build.VERSION_CODES.ECLAIR)
            overridePendingTransition(R.anim.in_from_right_quick,
                    R.anim.out_to_left_quick);
    }

    private void initView() {
        Button btnJoinClass = (Button) findViewById(R.id.btnJoinClass);
        btnJoinClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EditText edtClassCode = (EditText) findViewById(R.id.edt_class_code);
                // Sent as typed; the client does no length or format check.
                String classcode = edtClassCode.getText().toString();
                JoinClass(classcode);
            }
        });
        Button btnJoinTrialClass = (Button) findViewById(R.id.btnJoinTrialClass);
        btnJoinTrialClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JoinClass("00000000");
            }
        });
    }

    private void JoinClass(String clasCode) {
        String url = GlobalVariable.baseUri + "student_join_class/";

        Map<String, String> params = new HashMap<String, String>();
        params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
        params.put("class_code", clasCode);
        // The reason key is always sent, here as an empty string.
        params.put("reason", "");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("加入班级,请稍后...");
        mProgressDialog.show();
        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissed first, so the dialog is closed even when getInt throws for a
                    // missing resp_code.
                    mProgressDialog.dismiss();
                    int rsp_code = response.getInt("resp_code");
                    if (rsp_code == 0) {// 成功加入班级
                        // Sent only on success and before the toast and finish, so listeners for
                        // this action hear of a join only when the server accepted it.
                        Intent intent = new Intent("com.fenriro.hw.UPDATE_CLASS");
                        context.sendBroadcast(intent);

                        Toast.makeText(JoinClassActivity.this, "加入班级成功！",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Util.HttpRespone(rsp_code, JoinClassActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is cancelable and may already be closed, so it is only dismissed if
                // still showing.
                if(mProgressDialog.isShowing()==true){
                    mProgressDialog.dismiss();
                }
                Toast.makeText(JoinClassActivity.this, "加入班级失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
        if(Util.isNetworkAvailable(this)==true){
            VolleyRequestManager.addRequest(jsonreq, "lis");
        }else {
            // Closes the dialog opened above, since no response listener will run when the request
            // is never queued.
            mProgressDialog.dismiss();
            Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }
}
