/*
 * Builds the side menu shown beside the main content: a header with the stored avatar and user
 * name, a list of menu entries, and a quit row. The header and the menu list are read from
 * ProfilePreferenceUtils in onCreateView/onActivityCreated and again in onResume, so values
 * changed while another activity was in front show on return. Taps on list entries are dispatched
 * by title to other activities or to a cache wipe. The quit row posts a logout request that ends
 * the process on success. A DatabaseHelper is obtained lazily for the cache wipe and released in
 * onDestroy.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.meg7.widget.CircleImageView;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.FileUtil;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧菜单
 */
public class LeftMenuFragment extends ListFragment{
	/**
	 * Created anew by each quit() call and dismissed by whichever logout callback runs, or by the
	 * offline branch.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Null until getHelper() first runs; onDestroy releases it only if it was obtained.
	 */
	private DatabaseHelper databaseHelper = null;
	/**
	 * Backing list shared with leftMenuAdapter; getData() refills this same instance, so the
	 * adapter never has to be replaced.
	 */
	private List<Map<String, Object>> listMenu = null;
	private SimpleAdapter leftMenuAdapter = null;

	

	private CircleImageView headImg;
	private TextView name_head;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View curView = inflater.inflate(R.layout.leftmenu, null);
		LinearLayout llQuit = (LinearLayout) curView.findViewById(R.id.quit);
		llQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					quit();
			}
		});

		headImg = (CircleImageView) curView.findViewById(R.id.img_head);
		// A stored value of the literal text "null" is turned into an empty URI before it reaches
		// the image loader.
		String headpic = ProfilePreferenceUtils.getInstance().getPicture_Uri_Small().equals("null") ? ""
				: ProfilePreferenceUtils.getInstance().getPicture_Uri_Small();
		ImageLoader.getInstance().displayImage(headpic, headImg,
				   GlobalVariable.options);
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ProfileActivity.class);
					startActivity(intent);
			}
		});

		name_head = (TextView) curView.findViewById(R.id.name_head);
		name_head.setText(ProfilePreferenceUtils.getInstance().getUser_Name());
		return curView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listMenu = new ArrayList<Map<String, Object>>();
		getData();
		// Each map's "img" value is bound to R.id.imgIcon and its "title" to android.R.id.text1 of
		// the row layout.
		leftMenuAdapter = new SimpleAdapter(getActivity(), listMenu,
				R.layout.leftmenu_listitem,
				new String[] { "img", "title" },
				new int[] { R.id.imgIcon, android.R.id.text1 }
		);
		setListAdapter(leftMenuAdapter);
	}

	@Override
	public void onResume() {
		// Rebuilds the entries because whether the phone-binding row appears depends on the stored
		// phone number, which can change while this fragment is paused.
		getData();
		leftMenuAdapter.notifyDataSetChanged();
		String headpic = ProfilePreferenceUtils.getInstance().getPicture_Uri_Small().equals("null") ? ""
				: ProfilePreferenceUtils.getInstance().getPicture_Uri_Small();
		ImageLoader.getInstance().displayImage(headpic, headImg,
				GlobalVariable.options);
		name_head.setText(ProfilePreferenceUtils.getInstance().getUser_Name());
		super.onResume();
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Dispatch goes by title rather than position because the phone-binding row may be absent,
		// which shifts every later row: with a phone number stored, position 1 holds leftmenus[3],
		// otherwise it holds leftmenus[2].
		String title=listMenu.get(position).get("title").toString();
		if (title.equals("加入班级")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), JoinClassActivity.class);
			startActivity(intent);
		} else if (title.equals("绑定手机号码")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), BindPhoneActivity.class);
			startActivity(intent);
		} else if (title.equals("修改密码")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ModifyPwdActivity.class);
			startActivity(intent);
		} else if (title.equals("清空缓存")) {
			// All cache steps share one try block: if the database wipe throws SQLException, the
			// image and file caches are left as they were and no restart happens.
			try {
				this.getHelper().cleanCache();
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
				File file = new File(GlobalVariable.ShareDir);
				FileUtil.cleanfiles(file);
				Toast.makeText(getActivity(), "缓存清除完成！", Toast.LENGTH_SHORT).show();
				// Relaunches BaseFragmentActivity and finishes the current host, so the menu's
				// host starts over after the wipe.
				Intent intent = new Intent();
				intent.setClass(getActivity(), BaseFragmentActivity.class);
				startActivity(intent);
				getActivity().finish();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (title.equals("意见反馈")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), FeedBackActivity.class);
			startActivity(intent);
		} else if (title.equals("关于我们")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AboutUsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// OpenHelperManager counts acquisitions, so release is called only when this fragment
		// actually acquired a helper.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getActivity(),
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or its host is not a BaseFragmentActivity.
		if (getActivity() == null) {
			
			return;
		}
		if (getActivity() instanceof BaseFragmentActivity) {
			BaseFragmentActivity ra = (BaseFragmentActivity) getActivity();
			ra.switchContent(fragment);
		}
	}

	private void getData() {
		// Entry 0 of R.array.menu is never read; entries 1 to 6 pair with drawables leftmenu2 to
		// leftmenu7 in that order.
		String[] leftmenus = getResources().getStringArray(R.array.menu);
		listMenu.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", leftmenus[1]);
		map.put("img", R.drawable.leftmenu2);
		listMenu.add(map);

		// The phone-binding row is added only while no number is stored, where the text "null" and
		// an empty string both count as none, so the list is five or six rows long.
		if(ProfilePreferenceUtils.getInstance().getPhoneNum().equals("null") 
				|| ProfilePreferenceUtils.getInstance().getPhoneNum().equals("")){
			map = new HashMap<String, Object>();
			map.put("title", leftmenus[2]);
			map.put("img", R.drawable.leftmenu3);
			listMenu.add(map);
		}

		map = new HashMap<String, Object>();
		map.put("title", leftmenus[3]);
		map.put("img", R.drawable.leftmenu4);
		listMenu.add(map);

		map = new HashMap<String, Object>();
		map.put("title", leftmenus[4]);
		map.put("img", R.drawable.leftmenu5);
		listMenu.add(map);

		map = new HashMap<String, Object>();
		map.put("title", leftmenus[5]);
		map.put("img", R.drawable.leftmenu6);
		listMenu.add(map);

		map = new HashMap<String, Object>();
		map.put("title", leftmenus[6]);
		map.put("img", R.drawable.leftmenu7);
		listMenu.add(map);
	}

	/**
	 * 注销
	 */
	private void quit() {
		final String url = GlobalVariable.baseUri + "logout";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);

	    // The dialog is shown before the network check, so the offline branch below has to dismiss
	    // it because the request is then never queued.
	    mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("正在注销...");
		mProgressDialog.show();
		JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url,
								new JSONObject(params),
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										try {
											mProgressDialog.dismiss();
											int rsp_code = response.getInt("resp_code");
											// On resp_code 0 the login flag is cleared, MyApp's
											// exit() runs and then the process is killed, so
											// nothing after this branch runs.
											if (rsp_code == 0) {
												ProfilePreferenceUtils.getInstance().setHasLogin(false);
												
												MyApp.getContext().exit();
												android.os.Process.killProcess(android.os.Process.myPid());
											} else {
												Toast.makeText(getActivity(), "注销失败", Toast.LENGTH_SHORT).show();
											}

										} catch (JSONException e) {
											// The dialog was already dismissed at the top of
											// onResponse, so a missing resp_code is only logged.
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										if (mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										Toast.makeText(getActivity(), "注销失败", Toast.LENGTH_SHORT).show();
									}
								});
		// The request object is always built, but it is queued under tag "lis" only when a network
		// is available.
		if (Util.isNetworkAvailable(getActivity())) {
			VolleyRequestManager.addRequest(jsonreq,"lis");
		} else {
			mProgressDialog.dismiss();
			Toast.makeText(getActivity(), "当前网络不可用！", Toast.LENGTH_SHORT).show();
		}
	}
}
