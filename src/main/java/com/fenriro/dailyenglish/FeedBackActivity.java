/*
 * Sends the text typed into the feedback box to the feedback/ endpoint, together with
 * GlobalVariable.Personal_Auth_Code, as a Volley JSON POST. The submit button's listener reads the
 * EditText at tap time and calls Feedback. Feedback shows a cancelable progress dialog, then
 * either queues the request or, when offline, closes the dialog and shows a toast. A resp_code of
 * 0 shows a success toast but leaves the screen open; other codes go to Util.HttpRespone.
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
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function: 意见反馈
 */
public class FeedBackActivity extends TitleSherlockActivity
{
    /**
     * Replaced on every submit; the listeners dismiss whichever instance the field holds when they
     * run.
     */
    private ProgressDialog mProgressDialog = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, this, "意见反馈");
        MyApp.getContext().addActivity(this);
        setContentView(R.layout.activity_feedback);
        initView();
        if (Integer.valueOf(Build.VERSION.SDK)
                >= Build.VERSION_CODES.ECLAIR)
            overridePendingTransition(R.anim.in_from_right_quick,
                    R.anim.out_to_left_quick);
    }

    private void initView()
    {
        Button btnFeedback = (Button) findViewById(R.id.btnFeedback);
        btnFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                EditText edtFeedback = (EditText)findViewById(R.id.edt_feedback);
                // Read at tap time and sent as is, so an empty box still produces a request.
                String content = edtFeedback.getText().toString();
                Feedback(content);
            }
        });
    }

    private void Feedback(String content){
        String url = GlobalVariable.baseUri + "feedback/";

        Map<String, String> params = new HashMap<String, String>();
        params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
        params.put("content", content);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("提交意见,请稍后...");
        mProgressDialog.show();

        JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST,
                url, new JSONObject(params), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // Dismissed before getInt, so the dialog closes even when resp_code is missing
                    // and JSONException is thrown.
                    mProgressDialog.dismiss();
                    int rsp_code = response.getInt("resp_code");
                    // Success does not call finish, so the text stays in the box and can be
                    // submitted again.
                    if (rsp_code == 0)
                    {// 成功提交意见
                        Toast.makeText(FeedBackActivity.this, "成功提交意见",
                                Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Util.HttpRespone(rsp_code, FeedBackActivity.this);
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
                // The user may already have closed the cancelable dialog, hence the isShowing
                // check.
                if(mProgressDialog.isShowing()==true){
                    mProgressDialog.dismiss();
                }
                Toast.makeText(FeedBackActivity.this, "提交意见失败",
                        Toast.LENGTH_SHORT).show();
            }
        });

        if(Util.isNetworkAvailable(this)==true){
            VolleyRequestManager.addRequest(jsonreq, "lis");
        }else {
            // Needed because the dialog was shown before the network check.
            mProgressDialog.dismiss();
            Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }
}
