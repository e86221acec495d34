/*
 * Shows the student's homework list, kept in a local ORMLite database and synced from the server
 * through Volley. Online, loading runs as a chain driven by myHandler: fetch classes, then fetch
 * new works and store them, then fetch changed works and update stored rows, then build the list
 * from the database. Offline, the list is built from the database at once. mapIdClass is shared by
 * every path and decides which stored works are shown: works whose class key is missing are
 * skipped on the first build and deleted from the database on later rebuilds. Pull-to-refresh and
 * three broadcast actions update the database and rebuild the list in place, and startup also
 * registers a push token with the server.
 */
package com.fenriro.dailyenglish;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.fenriro.dailyenglish.adapter.HomeWorkAdapter;
import com.fenriro.dailyenglish.entity.HomeWork;
import com.fenriro.dailyenglish.entity.JoinedClass;
import com.fenriro.dailyenglish.entity.entityHomeWork;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkFragment extends Fragment {
  private final String LOG_TAG = getClass().getSimpleName();
	private ProgressDialog mProgressDialog = null;
	/**
	 * Message codes for the steps of the startup chain. getclasses sends INIT_NEW_HOMEWORK,
	 * getInitHomeWorks sends INIT_CHANGED_HOMEWORK, and getInitChangedHomeWorks sends
	 * INIT_WEB_OVER. Any network error jumps straight to INIT_WEB_OVER.
	 */
	private static final int INIT_NEW_HOMEWORK = 0;
	private static final int INIT_CHANGED_HOMEWORK = 1;
	private static final int INIT_WEB_OVER = 2;

	View curView = null;
	BaseFragmentActivity bfActivity = null;
	private PullToRefreshListView homeWorkListView = null;
	private HomeWorkAdapter homeWorkAdapter = null;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Class keys that initHomeWorkData has already looked up, including keys with no matching
	 * class row. It is never cleared, so each key hits the joined-class table at most once for the
	 * life of the fragment.
	 */
	private List<String> lsKey = new ArrayList<String>();
	/**
	 * Class key to class, filled by getclasses from the server and by initHomeWorkData from the
	 * database. A work is shown only while its class key is present here.
	 */
	private Map<String, JoinedClass> mapIdClass = new HashMap<String, JoinedClass>();
	private Dao<HomeWork, Integer> homeWorkDao = null;
	private Dao<JoinedClass, Integer> joinedClassDao = null;
	/**
	 * The same list instance is handed to the adapter. homeWorkDataChanged and UPDATE_COMMIT clear
	 * and refill it in place, so notifyDataSetChanged is enough. initHomeWorkData replaces it
	 * together with a new adapter.
	 */
	private List<entityHomeWork> listHomeWork ;

	private UpdateHWListReceiver updateHWListReceiver = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment. Each
	 * case starts the next step of the startup chain.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_NEW_HOMEWORK:
        VolleyRequestManager.addRequest(getInitHomeWorks(), "lis");
				break;
			case INIT_CHANGED_HOMEWORK:
        VolleyRequestManager.addRequest(getInitChangedHomeWorks(), "lis");
				break;
			case INIT_WEB_OVER:
				initHomeWorkData();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() instanceof BaseFragmentActivity) {
			bfActivity = (BaseFragmentActivity) getActivity();
		}
		// Registered here and unregistered in onDestroyView, so each created view holds exactly
		// one registration.
		updateHWListReceiver = new UpdateHWListReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.fenriro.hw.UPDATE_LISTVIEW");
		intentFilter.addAction("com.fenriro.hw.UPDATE_CLASS");
		intentFilter.addAction("com.fenriro.hw.UPDATE_COMMIT");
		// Assumes the host is a BaseFragmentActivity, since bfActivity is used without a null
		// check from here on.
		bfActivity.registerReceiver(updateHWListReceiver, intentFilter);
		curView = inflater.inflate(R.layout.homework_fragment, null);
		initHomeWorkListView();

		return curView;
	}

	@Override
	public void onDestroyView() {
		bfActivity.unregisterReceiver(updateHWListReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (databaseHelper != null) {
			// Matches the single OpenHelperManager.getHelper call made by getHelper. Because
			// databaseHelper is cached, the fragment holds at most one reference at a time.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(bfActivity,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	private void initHomeWorkListView() {
		homeWorkListView = (PullToRefreshListView) curView
				.findViewById(R.id.homework_list);
		homeWorkListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						JsonObjectRequest reqGetHomeWork = null;
						// Pulling from the top fetches updates for works already stored. Pulling
						// from the bottom fetches older history beyond the lowest stored job_id.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							reqGetHomeWork = getChangedHomeWorks();
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							try {
								reqGetHomeWork = getHisHomeWorks();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						// update() starts the activity's busy state. The response and error
						// callbacks of both requests end it with updateOver().
						bfActivity.update();
						// The empty task's onPostExecute runs on the UI thread after this callback
						// returns. It closes the refresh indicator without waiting for the request
						// to finish.
						new FinishRefresh().execute();
						VolleyRequestManager.addRequest(reqGetHomeWork, "lis");

					}
				});

		try {
			// DAOs are cached so that repeated calls reuse them. If the lookup fails they stay
			// null.
			if (homeWorkDao == null) {
				homeWorkDao = this.getHelper().getHomeWorkDao();
			}
			if (joinedClassDao == null) {
				joinedClassDao = this.getHelper().getJoinedClassDao();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The progress dialog opened here is dismissed by initHomeWorkData at the end of the
		// chain, or by a push or token failure.
		if (Util.isNetworkAvailable(bfActivity)) {
			mProgressDialog = new ProgressDialog(bfActivity);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在加载信息,请稍后...");
			mProgressDialog.show();
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling drops every pending "lis" request. A cancelled Volley request
					// delivers neither a response nor an error, so the chain stops and the list is
					// not built in this run.
					VolleyRequestManager.cancelAll("lis");
				}
			});
      init_fromweb();
		} else {
			initHomeWorkData();
		}
	}

	/**
	 * Builds a fresh list and adapter from all stored works, newest work_date first. Example:
	 * works A and B in class k1 and C in class k2, where k2 has no stored class. k1 is queried
	 * once and both A and B are shown. C is skipped, and k2 is still recorded in lsKey, so it is
	 * not queried again.
	 */
	private void initHomeWorkData() {
		try {
			listHomeWork=new ArrayList<entityHomeWork>();
			List<HomeWork> lsWorks = homeWorkDao.queryBuilder()
					.orderBy("work_date", false).query();
			for (int i = 0; i < lsWorks.size(); i++) {
				HomeWork work = lsWorks.get(i);
				if (!lsKey.contains(work.getClass_Key())) {
					JoinedClass cls = joinedClassDao
							.queryBuilder()
							.where()
							.eq("class_key", work.getClass_Key())
							.queryForFirst();
					// A key with no stored class gets no map entry. Its works are left out, not
					// deleted.
					if (cls != null) {
						mapIdClass.put(cls.getClass_Key(), cls);
					}
					lsKey.add(work.getClass_Key());
				}
				if (mapIdClass.containsKey(work.getClass_Key())
						&& mapIdClass.get(work.getClass_Key()) != null) {
					entityHomeWork hwork = new entityHomeWork();
					hwork.setJob_Id(work.getJob_Id());
					hwork.setWork_Title(work.getWork_Title());
					hwork.setClass_Name(mapIdClass.get(work.getClass_Key())
							.getClass_Name());
					hwork.setClass_Teacher(mapIdClass.get(work.getClass_Key())
							.getTeacher_Name());
					hwork.setTeacher_Pic(mapIdClass.get(work.getClass_Key())
							.getTeacher_Pic_Small());
					// Both the expire date and the work date come from work_date.
					hwork.setExpire_Date(work.getWork_Date());
					hwork.setWork_Date(work.getWork_Date());
					hwork.setFlowers_Count(work.getFlowers_Count());
					hwork.setSubmit_Flag(work.getSubmit_Flag());
					hwork.setResubmit_Flag(work.getResubmit_Flag());
					hwork.setTimeOut_Flag(work.getTimeOut_Flag());
					hwork.setComments(work.getComments());
					listHomeWork.add(hwork);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Replaces any earlier adapter. Later rebuilds reuse this adapter through listHomeWork.
		homeWorkAdapter = new HomeWorkAdapter(listHomeWork ,getActivity());
		homeWorkListView.setAdapter(homeWorkAdapter);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

  /**
   * Rebuilds listHomeWork in place from the database, using only the classes already in
   * mapIdClass. Stored works whose class key is absent are deleted. It relies on initHomeWorkData
   * having run first, since it uses listHomeWork and homeWorkAdapter.
   */
  private  void  homeWorkDataChanged() {
      try {
          listHomeWork.clear();

          List<HomeWork> lsWorks = homeWorkDao.queryBuilder().orderBy("work_date", false).query();
          for( int i = 0; i < lsWorks.size(); i++ ) {
              HomeWork work = lsWorks.get(i);
              if ( mapIdClass.containsKey(work.getClass_Key())) {
                  entityHomeWork hwork = new entityHomeWork();
                  hwork.setJob_Id(work.getJob_Id());
                  hwork.setWork_Title(work.getWork_Title());
                  hwork.setClass_Name(mapIdClass.get(work.getClass_Key()).getClass_Name());
                  hwork.setClass_Teacher(mapIdClass.get(work.getClass_Key()).getTeacher_Name());
                  hwork.setTeacher_Pic(mapIdClass.get(work.getClass_Key()).getTeacher_Pic_Small());
                  hwork.setExpire_Date( work.getWork_Date());
                  hwork.setWork_Date( work.getWork_Date());
                  hwork.setFlowers_Count(work.getFlowers_Count());
					hwork.setSubmit_Flag(work.getSubmit_Flag());
					hwork.setResubmit_Flag(work.getResubmit_Flag());
					hwork.setTimeOut_Flag(work.getTimeOut_Flag());
					hwork.setComments(work.getComments());
                  listHomeWork.add(hwork);
              } else {
				  homeWorkDao.delete(work);
			  }
          }

      } catch (SQLException e) {
          e.printStackTrace();
      }
      homeWorkAdapter.notifyDataSetChanged();
  }

  /**
   * Asks the server for history older than the stored work with the lowest job_id. That job_id is
   * sent as request_flag, or "0" when the table is empty. The raw query's SQLException propagates
   * to the refresh listener.
   */
  private JsonObjectRequest getHisHomeWorks() throws SQLException   {
	  GenericRawResults<String[]> rawResults =
			  homeWorkDao.queryRaw("select job_id from homework order by job_id asc limit 1");
	  // Returns null when the table has no rows, which keeps the "0" default.
	  String[] localjobIds = rawResults.getFirstResult();
	  String requestFlag = "0";
	  if (localjobIds != null ) {
		  requestFlag = localjobIds[0];
	  }

		String url = GlobalVariable.baseUri + "get_work_list/";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("request_key", "his");
		params.put("request_flag", requestFlag);

		JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Called before parsing, so the busy state ends for every response, including
					// error codes.
					bfActivity.updateOver();
					int rsp_code = response.getInt("resp_code");
					if (rsp_code == 0) {

						JSONArray arrayHomeWorks = response.getJSONArray("works");
						boolean isChanged = false;
						for (int i = 0;i<arrayHomeWorks.length();i++) {
							JSONObject oj = arrayHomeWorks.getJSONObject(i);

							HomeWork hWork = new HomeWork();
							hWork.setJob_Id(oj.getString("job_id"));
							hWork.setClass_Key(oj.getString("class_key"));
							hWork.setWork_Title(oj.getString("work_title"));
							hWork.setWork_Date(oj.getString("work_date"));
                    hWork.setTimeOut_Flag(oj.getString("timeout_flag"));
                    hWork.setSubmit_Flag(oj.getString("submit_flag"));
                    hWork.setResubmit_Flag(oj.getString("resubmit_flag"));
							hWork.setFlowers_Count(oj.getString("flowers_count"));
							hWork.setComments(oj.getString("comments"));
							// Inserts or updates by job_id. Copying the local id onto the new
							// object makes update() overwrite the existing row instead of adding a
							// duplicate.
							HomeWork hw = homeWorkDao.queryBuilder().where()
									.eq("job_id", hWork.getJob_Id())
									.queryForFirst();
							if (hw == null) {
								homeWorkDao.create(hWork);
							} else {
								hWork.setId(hw.getId());
								homeWorkDao.update(hWork);
							}
							// Set for every returned work. An empty works array therefore skips
							// the rebuild.
							isChanged = true;
						}

						if (isChanged) {
                    homeWorkDataChanged();
							}

					} else {
						Util.HttpRespone(rsp_code,bfActivity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				bfActivity.updateOver();
			}
		});

		return jsonreq;

  }

	/**
	 * Fetches changes for works already stored. Only date, flags, flower count and comments are
	 * refreshed. Entries with no local row are ignored, and the list is rebuilt only when at least
	 * one row matched.
	 */
	private JsonObjectRequest getChangedHomeWorks() {

		String url = GlobalVariable.baseUri + "get_work_list/";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("request_key", "change");
		params.put("request_flag", "0");

		   JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	               try {
	            	   bfActivity.updateOver();
				   int rsp_code = response.getInt("resp_code");
				   if (rsp_code == 0) {
					   JSONArray arrayHomeWorks = response.getJSONArray("works");
                   boolean isChanged = false;
					   for (int i = 0; i < arrayHomeWorks.length(); i++) {
						   JSONObject oj = arrayHomeWorks.getJSONObject(i);
						   HomeWork hw = homeWorkDao.queryBuilder().where()
								   .eq("job_id", oj.getString("job_id"))
								   .queryForFirst();
						   if (hw != null) {
                          hw.setWork_Date(oj.getString("work_date"));
										hw.setTimeOut_Flag(oj.getString("timeout_flag"));
                          hw.setSubmit_Flag(oj.getString("submit_flag"));
                          hw.setResubmit_Flag(oj.getString("resubmit_flag"));
							  hw.setFlowers_Count(oj.getString("flowers_count"));
							  hw.setComments(oj.getString("comments"));
							  homeWorkDao.update(hw);
                      isChanged = true;
                   }
					   }

                  if (isChanged) {
                     homeWorkDataChanged();
                  }
				   } else {
					   Util.HttpRespone(rsp_code,bfActivity);
				   }
	               } catch (JSONException e) {
	                  e.printStackTrace();
	               } catch (SQLException e) {
					   e.printStackTrace();
				   }
	            }
	        },new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	               error.printStackTrace();
	               bfActivity.updateOver();
	            	   }
	         });

	        return jsonreq;

		}

	/**
	 * The startup variant of the change fetch. It does not touch the busy state, only updates rows
	 * that already exist, and always hands over to INIT_WEB_OVER.
	 */
	private JsonObjectRequest getInitChangedHomeWorks() {

		String url = GlobalVariable.baseUri + "get_work_list/";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("request_key", "change");
		params.put("request_flag", "0");

		   JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	               try {
	            	   int rsp_code = response.getInt("resp_code");
	            	   if (rsp_code == 0) {

	            		   JSONArray arrayHomeWorks = response.getJSONArray("works");
	            		   for (int i = 0;i<arrayHomeWorks.length();i++) {
	            			   JSONObject oj = arrayHomeWorks.getJSONObject(i);
	            			   HomeWork hWork = new HomeWork();
	            			   hWork.setJob_Id(oj.getString("job_id"));
	            			   hWork.setClass_Key(oj.getString("class_key"));
	            			   hWork.setWork_Title(oj.getString("work_title"));
	            			   hWork.setWork_Date(oj.getString("work_date"));
							   hWork.setTimeOut_Flag(oj.getString("timeout_flag"));
							   hWork.setSubmit_Flag(oj.getString("submit_flag"));
                          hWork.setResubmit_Flag(oj.getString("resubmit_flag"));
	            			   hWork.setFlowers_Count(oj.getString("flowers_count"));
								hWork.setComments(oj.getString("comments"));
	            			   HomeWork hw = homeWorkDao.queryBuilder().where()
	            					   .eq("job_id", hWork.getJob_Id())
	            					   .queryForFirst();
	            			   if (hw != null) {
	            				   hWork.setId(hw.getId());
	            				   homeWorkDao.update(hWork);
	            			   }
	            		   }

	            	   } else {
	            		   Util.HttpRespone(rsp_code,bfActivity);
	            	   }
	            	   // Sent after both branches, so a non-zero resp_code still lets the list be
	            	   // built from whatever is stored. A JSON or SQL exception skips it.
	            	   Message message = new Message();
	            	   message.what = INIT_WEB_OVER;
	            	   myHandler.sendMessage(message);
	               } catch (JSONException e) {
	                  e.printStackTrace();
	               } catch (SQLException e) {
						e.printStackTrace();
					}
	            }
	        },new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	               error.printStackTrace();
	               Message message = new Message();
	               message.what = INIT_WEB_OVER;
	               myHandler.sendMessage(message);
	            	   }
	         });

	        return jsonreq;

		}

	/**
	 * The first work fetch of the startup chain. It stores every returned work, inserting new ones
	 * and overwriting existing ones by job_id. A network error skips the change step and goes
	 * straight to building the list.
	 */
	private JsonObjectRequest getInitHomeWorks() {

		String url = GlobalVariable.baseUri + "get_work_list/";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("request_key", "new");
		params.put("request_flag", "0");

		   JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	               try {
	            	   int rsp_code = response.getInt("resp_code");
	            	   if (rsp_code == 0) {

	            		   JSONArray arrayHomeWorks = response.getJSONArray("works");
	            		   for (int i = 0;i<arrayHomeWorks.length();i++) {
	            			   JSONObject oj = arrayHomeWorks.getJSONObject(i);
	            			   HomeWork hWork = new HomeWork();
	            			   hWork.setJob_Id(oj.getString("job_id"));
	            			   hWork.setClass_Key(oj.getString("class_key"));
	            			   hWork.setWork_Title(oj.getString("work_title"));
	            			   hWork.setWork_Date(oj.getString("work_date"));
      							hWork.setTimeOut_Flag(oj.getString("timeout_flag"));
	            			   hWork.setSubmit_Flag(oj.getString("submit_flag"));
                            hWork.setResubmit_Flag(oj.getString("resubmit_flag"));
	            			   hWork.setFlowers_Count(oj.getString("flowers_count"));
      							hWork.setComments(oj.getString("comments"));
	            			   HomeWork hw = homeWorkDao.queryBuilder().where()
	            					   .eq("job_id", hWork.getJob_Id())
	            					   .queryForFirst();
	            			   if (hw == null) {
	            				   homeWorkDao.create(hWork);
	            			   } else {
	            				   hWork.setId(hw.getId());
	            				   homeWorkDao.update(hWork);
	            			   }
	            		   }

	            	   } else {
	            		   Util.HttpRespone(rsp_code,bfActivity);
	            	   }
	            	   // Sent even for a non-zero resp_code, so the change step always follows a
	            	   // delivered response.
	            	   Message message = new Message();
	            	   message.what = INIT_CHANGED_HOMEWORK;
	            	   myHandler.sendMessage(message);

	               } catch (JSONException e) {
	                  e.printStackTrace();
	               } catch (SQLException e) {
						e.printStackTrace();
					}
	            }
	        },new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	               error.printStackTrace();
	               Message message = new Message();
	               message.what = INIT_WEB_OVER;
	               myHandler.sendMessage(message);
	            	   }
	         });

	        return jsonreq;

		}

	/**
	 * Fetches the student's classes and rebuilds mapIdClass from them. Classes not yet stored are
	 * inserted, and existing rows are left as they are, but the map holds the server's values. The
	 * response starts the new-homework step.
	 */
	private JsonObjectRequest getclasses() {
		String url = GlobalVariable.baseUri + "student_get_classes/"
				+ GlobalVariable.Personal_Auth_Code;

		JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, url,
				null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int rsp_code = response.getInt("resp_code");
					if (rsp_code == 0) {
						// Cleared only on success, so an error code keeps the previous map.
						mapIdClass.clear();
						JSONArray arrayClass = response.getJSONArray("classes");
						for (int i = 0; i < arrayClass.length(); i++) {
							JSONObject oj = arrayClass.getJSONObject(i);
							JoinedClass jClass = new JoinedClass();
							jClass.setClass_Name(oj.getString("class_name"));
							jClass.setTeacher_Name(oj.getString("teacher_name"));
							jClass.setStudent_Count(oj.getString("student_count"));
							jClass.setClass_Key(oj.getString("class_key"));
							jClass.setTeacher_Pic_Small(oj.getString("teacher_pic_small1"));
							jClass.setTeacher_Realname_Auth(oj.getInt("teacher_realname_auth"));
							jClass.setTeacher_School_Auth(oj.getInt("teacher_school_auth"));
							List<JoinedClass> lis = joinedClassDao
									.queryBuilder().where()
									.eq("class_key", jClass.getClass_Key())
									.query();
							if (lis.isEmpty()) {
								joinedClassDao.create(jClass);
							}
							mapIdClass.put(jClass.getClass_Key(), jClass);

						}

					} else {
						Util.HttpRespone(rsp_code,bfActivity);
					}

					// Also reached through UPDATE_CLASS, so a class refresh reruns the whole chain
					// and ends with a new adapter from initHomeWorkData.
					Message message = new Message();
					message.what = INIT_NEW_HOMEWORK;
					myHandler.sendMessage(message);

				}catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Message message = new Message();
				message.what = INIT_WEB_OVER;
				myHandler.sendMessage(message);
			}
		});

		return jsonreq;
	}

  /**
   * Registers the push token with the server. The device model is URI-encoded for the path, and
   * the token is appended as given.
   */
  private JsonObjectRequest PostXGPushToken(String token) {
      String phoneType = Build.MODEL;
      String url = GlobalVariable.baseUri + "reg_token/" + GlobalVariable.Personal_Auth_Code + "/0/" + Uri.encode(phoneType) + "/" + token;
      JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
              try {
                  int rsp_code = response.getInt("resp_code");
                  if (rsp_code == 0) {
                    Log.i(LOG_TAG, "+++ register token sucess");
                  } else {
                      Util.HttpRespone(rsp_code,bfActivity);
                  }

              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
      }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            Log.w(LOG_TAG, "+++ register token fail");
            // Only queued from init_fromweb, which runs after mProgressDialog has been created, so
            // it is non-null here.
            if (mProgressDialog.isShowing()) {
               mProgressDialog.dismiss();
            }
          }
      });

      return jsonreq;
  }

	private void init_fromweb() {
		// The class fetch and the push registration start together and do not wait for each other.
		VolleyRequestManager.addRequest(getclasses(), "lis");

		XGPushManager.registerPush(bfActivity.getApplicationContext(), new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				Log.w("_sli", "+++ register push sucess. token:"+data.toString());
				String xgPushToken = data.toString();
				if ( xgPushToken != null && !"".equals(xgPushToken) ) {
					// Posts only when the token differs from the stored one. The new token is
					// stored whether or not the post later succeeds.
					if ( ! ProfilePreferenceUtils.getInstance().getXGToken().equals(xgPushToken)  ) {
						VolleyRequestManager.addRequest(PostXGPushToken(xgPushToken), "lis");
					}
					ProfilePreferenceUtils.getInstance().setXGToken(xgPushToken);
				}

			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
				Toast.makeText(bfActivity,"register push fail,msg:"+msg, Toast.LENGTH_SHORT) .show();
				Log.w("_sli", "+++ register push fail. token:"+data + ", errCode:" + errCode + ",msg:" + msg);
			}
		});
	}

  /**
   * An empty background task, used only so that onPostExecute can end the pull-to-refresh on the
   * UI thread.
   */
  private class FinishRefresh extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        homeWorkListView.onRefreshComplete();
    }

}

	/**
	 * Registered for the three actions added in onCreateView. Every branch works on the shared
	 * map, list and DAO.
	 */
	public class UpdateHWListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Removing the class key and rebuilding deletes that class's works from the database
			// and drops them from the list.
			if (action.equals("com.fenriro.hw.UPDATE_LISTVIEW")) {
				String cls_key = intent.getStringExtra("class_key");
				mapIdClass.remove(cls_key);
				homeWorkDataChanged();
			}
			else if (action.equals("com.fenriro.hw.UPDATE_CLASS")) {
			  // Re-fetches classes. This restarts the full startup chain.
			  VolleyRequestManager.addRequest(getclasses(), "lis");
			}
			else if (action.equals("com.fenriro.hw.UPDATE_COMMIT")) {
				// Marks the work with the given job_id as submitted in the database, then rebuilds
				// the list the same way homeWorkDataChanged does, including deleting works with
				// unknown classes.
				try{
					String jb_id = intent.getStringExtra("job_id");
					listHomeWork.clear();
					List<HomeWork> lsWorks = homeWorkDao.queryBuilder()
							.orderBy("work_date", false).query();
					for (int i = 0; i < lsWorks.size(); i++) {
						HomeWork work = lsWorks.get(i);
						if (work.getJob_Id().equals(jb_id)) {
							work.setSubmit_Flag("submited");
							homeWorkDao.update(work);
						}
						if (mapIdClass.containsKey(work.getClass_Key())) {
							entityHomeWork hwork = new entityHomeWork();
							hwork.setJob_Id(work.getJob_Id());
							hwork.setWork_Title(work.getWork_Title());
							hwork.setClass_Name(mapIdClass.get(work
									.getClass_Key()).getClass_Name());
							hwork.setClass_Teacher(mapIdClass.get(
									work.getClass_Key()).getTeacher_Name());
							hwork.setTeacher_Pic(mapIdClass.get(
									work.getClass_Key()).getTeacher_Pic_Small());
							hwork.setExpire_Date(work.getWork_Date());
							hwork.setWork_Date(work.getWork_Date());
							hwork.setFlowers_Count(work.getFlowers_Count());
							hwork.setComments(work.getComments());
							hwork.setResubmit_Flag(work.getResubmit_Flag());
							hwork.setTimeOut_Flag(work.getTimeOut_Flag());
							hwork.setSubmit_Flag(work.getSubmit_Flag());

							listHomeWork.add(hwork);
						} else {
							homeWorkDao.delete(work);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				homeWorkAdapter.notifyDataSetChanged();
			}


		}
	}
}
