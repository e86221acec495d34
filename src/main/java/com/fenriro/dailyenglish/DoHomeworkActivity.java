/*
 * Runs one homework job: it reads the job's metadata from the launching Intent, loads the job's
 * sentences from the local ORMLite tables or, when none are stored, fetches them from the server
 * and downloads any resource packs not yet marked ready, then shows them through DoHWorkAdapter.
 * Control passes through myHandler messages: CHK_DOWNLOAD_PACK starts one DownloadTask per pending
 * pack, LOAD_HOMEWORK_DETAIL builds listHWDetail and the listen and speak count maps, and
 * PROGRESS_AVLUE turns those counts into a percentage. Recordings are made in a dialog polled by
 * mPollTask, stored, then sent in the background to a speech recognition service whose transcript
 * is compared with the sentence text to keep the best score. Submission merges each sentence's
 * recordings, zips the result and posts it Base64-encoded with the read and listen totals.
 */
package com.fenriro.dailyenglish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.meg7.widget.CircleImageView;
import com.fenriro.dailyenglish.adapter.DoHWorkAdapter;
import com.fenriro.dailyenglish.entity.HomeWorkDetail;
import com.fenriro.dailyenglish.entity.MetaSentence;
import com.fenriro.dailyenglish.entity.ResourcePack;
import com.fenriro.dailyenglish.entity.entityHWDetail;
import com.fenriro.dailyenglish.events.OnDownloadListener;
import com.fenriro.dailyenglish.events.OnVoiceListener;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.DownFileUtils;
import com.fenriro.dailyenglish.utils.DownloadUtil;
import com.fenriro.dailyenglish.utils.FileUtil;
import com.fenriro.dailyenglish.utils.GifPlayer;
import com.fenriro.dailyenglish.utils.NumberCircleProgressBar;
import com.fenriro.dailyenglish.utils.SoundMeter;
import com.fenriro.dailyenglish.utils.Util;
import com.fenriro.dailyenglish.utils.VolleyRequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared by the handler, the adapter callbacks, the Volley listeners and the
 * AsyncTasks. Handler messages and Volley responses run on the main thread, while
 * Voi2ScoreByBDTask and DownloadTask.doInBackground run on worker threads.
 */
public class DoHomeworkActivity extends TitleSherlockActivity {
	private DatabaseHelper databaseHelper = null;
	private Dao<HomeWorkDetail, Integer> homeWorkDetailDao;
	private Dao<ResourcePack, Integer> resourcePackDao;
	private ListView hWorkDetailListView = null;
	private DoHWorkAdapter doHWorkAdapter = null;
	private TableLayout tl_techer_comments = null;

	/**
	 * Holds every DownloadTask started by CHK_DOWNLOAD_PACK, so onDestroy can find the ones still
	 * running.
	 */
	private List<DownloadTask> downLoadTasks = new ArrayList<DownloadTask>();

	/**
	 * Created on the first recording and reused afterwards, with only its output name changed for
	 * each new attempt; it stays null until the user records once.
	 */
	private SoundMeter mSensor = null;

	private ImageView rc_imv_volume = null;
	private ImageView rc_imv_cancel;
	private ImageView rc_imv_ok;
	/**
	 * Message codes understood by myHandler; each one selects a branch of handleMessage.
	 */
	private final static int CHK_DOWNLOAD_PACK = 0;
	private final static int LOAD_HOMEWORK_DETAIL = 1;
	private final static int DEAL_RECORD_VOICE_OK = 2;
	private final static int DEAL_RECORD_VOICE_CANCLE = 3;
	private final static int PROGRESS_AVLUE = 4;
	private final static int GIF_PLAY_STOP = 5;
	private final static int ACTIVITY_EXIT = 6;
	private final static int DOWNLOAD_PROGRESS = 7;
	/**
	 * Milliseconds between runs of mPollTask. Each run also advances the recording ring by one
	 * step, so a recording stops automatically after as many 300 ms steps as the ring needs to
	 * finish.
	 */
	private final static int DELAY_INTERVAL = 300;
	private ImageView btn_commit_homework = null;
	private ImageView btn_paly_all = null;
	private ImageView btn_listen_all = null;
	String currentJobId = "";
	String currentTecher = "";
	String teacherComment = "";
	String teacherPic = "";
	String teacherFlower = "";
	/**
	 * Decided once in onCreate from the Intent flags and read by initView, which disables the
	 * commit button when it is false.
	 */
	boolean canSubmit = true;
	private List<entityHWDetail> listHWDetail = new ArrayList<entityHWDetail>();

	/**
	 * Listen counts per homework detail id, with speakTime holding the matching recording counts.
	 * LOAD_HOMEWORK_DETAIL fills both maps from the stored counts, so they must be loaded before
	 * onMp3Play, onRecordStart or PROGRESS_AVLUE look an id up.
	 */
	private Map<Integer, Integer> listenTime = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> speakTime = new HashMap<Integer, Integer>();
	/**
	 * Sum of the required read and listen counts over all loaded details, used as the denominator
	 * of the progress percentage. For example, two sentences that each need 3 reads and 2 listens
	 * give 10.
	 */
	private int totalProgressVal = 0;
	/**
	 * Packs this job needs that are not yet at status 2, keyed by pack id so that a pack shared by
	 * several sentences is queued only once.
	 */
	private Map<String, ResourcePack> currentRes = new HashMap<String, ResourcePack>();

	private ProgressBar progressBar = null;
	GifPlayer gifPlayer = null;
	/**
	 * Sent as the cuid of each recognition request; bdtoken is filled asynchronously by
	 * getBDMediaToken and bdSpeechUrl comes from the manifest meta-data.
	 */
	String imei = "";
	String bdtoken = "";
	String bdSpeechUrl = "";
	/**
	 * Ring of the recording dialog currently shown. onRecordStart replaces it for each recording
	 * and mPollTask advances it.
	 */
	NumberCircleProgressBar bnp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before any view is inflated, so setContentView and the base class pick
		// it up.
		setTheme(R.style.MyThemeNoHome);
		Intent intent = getIntent();
		this.teacherComment = intent.getStringExtra("comment");
		this.teacherFlower = intent.getStringExtra("flower");
		this.currentJobId = intent.getStringExtra("jobid");
		this.currentTecher = intent.getStringExtra("techername");
		this.teacherPic = intent.getStringExtra("techerpic");
		String wkDate = intent.getStringExtra("wkdate");
		// Keeps the characters from index 5 up to the first space; for a value shaped "yyyy-MM-dd
		// HH:mm" this leaves "MM-dd" for the title. The extra must therefore contain a space after
		// index 5.
		wkDate = wkDate.substring(5, wkDate.indexOf(" "));
		String wkSubFlag = intent.getStringExtra("wksubflag");
		String wkResubFlag = intent.getStringExtra("wkresubflag");
		String wkTimeFlag = intent.getStringExtra("wktimeflag");

		// Submission is barred when the job waits for submission, resubmission is "no" and the
		// time flag is "yes"; the next check also bars it when no submission is needed or it was
		// already made.
		if (wkSubFlag.equals("waitsubmit") && wkResubFlag.equals("no")
				&& wkTimeFlag.equals("yes")) {
			this.canSubmit = false;
		}
		if (wkSubFlag.equals("noneed") || wkSubFlag.equals("submited")) {
			this.canSubmit = false;
		}

		setContentView(R.layout.activity_dohomework);

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id becomes the cuid parameter of every recognition request in
		// getBDMedia2Text.
		this.imei = tm.getDeviceId();
		initView();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
			overridePendingTransition(R.anim.in_from_right_quick,
					R.anim.out_to_left_quick);
		}

		// The base class receives the title "作业(MM-dd)" and a title-bar toggle. Each click flips
		// every entry's title flag, the button background follows whatever the last entry's new
		// state is, and the list is then redrawn; with an empty list only the redraw happens.
		super.onCreate(savedInstanceState, this, "作业(" + wkDate + ")", true,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 隐藏或显示每条作业的印子
						for (entityHWDetail detail : listHWDetail) {
							detail.setToggleTitleVisable();
							if (detail.getTitleVisable()) {
								arg0.setBackgroundResource(R.drawable.hw_show);
							} else {
								arg0.setBackgroundResource(R.drawable.hw_hide);
							}
						}
						doHWorkAdapter.notifyDataSetChanged();
					}
				}, R.drawable.hw_show);
	}

	@Override
	protected void onDestroy() {
		// Stops GIF playback, the recorder and the volume polling first, so no callback touches
		// views after the screen is gone.
		GifPlayer.getInstance().StopLoop();
		if (mSensor != null) {
			mSensor.stop();
		}
		myHandler.removeCallbacks(mPollTask);
		// A running download is cancelled through doCancel, which posts ACTIVITY_EXIT and lets the
		// handler call finish(); finish() is called directly only when no task was running.
		boolean isDownLoading = false;
		if (this.downLoadTasks.size() > 0) {
			for (DownloadTask downLoadTask : this.downLoadTasks) {
				if (downLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
					isDownLoading = true;
					downLoadTask.doCancel();
				}
			}
		}
		if (!isDownLoading)
			finish();
		// Releases the helper obtained through getHelper; clearing the field lets getHelper
		// acquire a new one if it is called again.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		super.onDestroy();
	}

	private void initView() {

		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.tl_techer_comments = (TableLayout) findViewById(R.id.tbl_techer_comments);
		// A flower value of "0" hides the whole comment table. Otherwise "1" hides all four award
		// images, "2" hides three, "3" two and "4" one, so "3" leaves two visible; any other value
		// leaves all four visible.
		if (this.teacherFlower.equals("0"))
			this.tl_techer_comments.setVisibility(View.GONE);
		else {
			TextView tv_techer_commet = (TextView) findViewById(R.id.tv_techer_commet);
			tv_techer_commet.setText(this.currentTecher + " 老师的评价");
			TextView tv_comments = (TextView) findViewById(R.id.tv_comments);
			tv_comments
					.setText(this.teacherComment != null ? this.teacherComment
							: "");

			CircleImageView iv_award1 = (CircleImageView) findViewById(R.id.imgv_commet_award1);
			CircleImageView iv_award2 = (CircleImageView) findViewById(R.id.imgv_commet_award2);
			CircleImageView iv_award3 = (CircleImageView) findViewById(R.id.imgv_commet_award3);
			CircleImageView iv_award4 = (CircleImageView) findViewById(R.id.imgv_commet_award4);

			CircleImageView iv_techer_head = (CircleImageView) findViewById(R.id.imgv_techer_head);
			if (this.teacherFlower.equals("1")) {
				iv_award1.setVisibility(View.GONE);
				iv_award2.setVisibility(View.GONE);
				iv_award3.setVisibility(View.GONE);
				iv_award4.setVisibility(View.GONE);
			} else if (this.teacherFlower.equals("2")) {
				iv_award1.setVisibility(View.GONE);
				iv_award2.setVisibility(View.GONE);
				iv_award3.setVisibility(View.GONE);
			} else if (this.teacherFlower.equals("3")) {
				iv_award1.setVisibility(View.GONE);
				iv_award2.setVisibility(View.GONE);
			} else if (this.teacherFlower.equals("4"))
				iv_award1.setVisibility(View.GONE);

			// The literal text "null" is treated like a missing picture, so the loader receives an
			// empty URI and shows whatever GlobalVariable.options sets for that case.
			String headpic = (this.teacherPic != null && !this.teacherPic
					.equals("null")) ? this.teacherPic : "";
			ImageLoader.getInstance().displayImage(headpic, iv_techer_head,
					GlobalVariable.options);

		}

		this.btn_paly_all = (ImageView) findViewById(R.id.btn_paly_all);
		this.btn_listen_all = (ImageView) findViewById(R.id.btn_listen_all);
		this.btn_commit_homework = (ImageView) findViewById(R.id.btn_commit_homework);
		// When submission is barred, the commit button shows the banned image and ignores clicks
		// for the life of the screen.
		if (!this.canSubmit) {
			this.btn_commit_homework
					.setBackgroundResource(R.drawable.hw_ban_commit);
			this.btn_commit_homework.setEnabled(false);
		}

		// The tag marks the state: null means idle and "stop" means read-all is playing. Starting
		// read-all first stops any loop and resets listen-all to idle, so only one of the two
		// modes runs at a time; loopPlayGif(0) starts the reading loop.
		this.btn_paly_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (btn_paly_all.getTag() == null) {
					doHWorkAdapter.loopStopGif();

					// 停止听
					btn_listen_all.setTag(null);
					btn_listen_all
							.setBackgroundResource(R.drawable.hw_footer_listen);

					// 开始读
					doHWorkAdapter.loopPlayGif(0);
					btn_paly_all.setTag("stop");
					btn_paly_all.setBackgroundResource(R.drawable.hw_footer_stop);
				} else {
					doHWorkAdapter.loopStopGif();
					btn_paly_all.setTag(null);
					btn_paly_all.setBackgroundResource(R.drawable.hw_footer_play);
				}

			}
		});
		this.btn_listen_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Listen-all only reacts once at least one recording exists, judged by summing
				// every entry's read count; it uses loopPlayGif(1) and resets read-all in the same
				// way.
				int has_read_time = 0;
				for (entityHWDetail detl : listHWDetail) {
					has_read_time += detl.getHas_read_time();
				}
				if (has_read_time > 0) {
					if (btn_listen_all.getTag() == null) {
						doHWorkAdapter.loopStopGif();
						// 停止读
						btn_paly_all.setTag(null);
						btn_paly_all
								.setBackgroundResource(R.drawable.hw_footer_play);

						// 开始听
						doHWorkAdapter.loopPlayGif(1);
						btn_listen_all.setTag("stop");
						btn_listen_all
								.setBackgroundResource(R.drawable.hw_footer_stop);
					} else {
						doHWorkAdapter.loopStopGif();
						btn_listen_all.setTag(null);
						btn_listen_all
								.setBackgroundResource(R.drawable.hw_footer_listen);
					}
				}
			}
		});
		// Below 100 percent a confirmation dialog is shown first; both paths then run the same
		// merge, zip and upload steps.
		this.btn_commit_homework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (progressBar.getProgress() < 100) {
					new AlertDialog.Builder(DoHomeworkActivity.this)
							.setTitle("交作业提示")
							.setMessage("作业未做完，确认继续提交吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// The button is disabled before the work starts and
											// re-enabled either by the upload response or when no
											// merged recording exists. PreCombineVoice and
											// CombineVoice produce datatmp/<jobId>/<jobId>.amr,
											// whose existence decides whether anything is
											// uploaded.
											try {
												btn_commit_homework
														.setEnabled(false);
												Util.PreCombineVoice(currentJobId);
												for (entityHWDetail detail : listHWDetail) {
													String sentenceIdAmr = String
															.valueOf(detail
																	.getId());
													Util.CombineVoice(
															sentenceIdAmr,
															currentJobId);
												}

												// zip包上传
												File resFile = new File(
														GlobalVariable.ShareDir
																+ "datatmp/"
																+ currentJobId
																+ "/"
																+ currentJobId
																+ ".amr");
												if (resFile.exists()) {
													// 先删除存在的zip包
													File zipFile = new File(
															GlobalVariable.ShareDir
																	+ "datatmp/"
																	+ currentJobId
																	+ ".zip");
													if (zipFile.exists()) {
														// The old archive is removed so that zipFiles writes
														// a new one that holds only the current merged
														// recording.
														zipFile.delete();
													}
													FileUtil.zipFiles(resFile,
															zipFile);

													VolleyRequestManager
															.addRequest(
																	commitHomeWork(zipFile),
																	"lis");
												} else {
													btn_commit_homework
															.setEnabled(true);
													Toast.makeText(DoHomeworkActivity.this,
															"没有录音，无法提交！",
															Toast.LENGTH_SHORT).show();
												}

											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

										}

									}).show();
				} else {
					// Same merge, zip and upload sequence as the confirmed path, run without
					// asking because progress is already 100.
					try {
						btn_commit_homework.setEnabled(false);
						Util.PreCombineVoice(currentJobId);
						for (entityHWDetail detail : listHWDetail) {
							String sentenceIdAmr = String.valueOf(detail
									.getId());
							Util.CombineVoice(sentenceIdAmr, currentJobId);
						}

						// zip包上传
						File resFile = new File(GlobalVariable.ShareDir
								+ "datatmp/" + currentJobId + "/" + currentJobId
								+ ".amr");
						if (resFile.exists()) {
							// 先删除存在的zip包
							File zipFile = new File(GlobalVariable.ShareDir
									+ "datatmp/" + currentJobId + ".zip");
							if (zipFile.exists()) {
								zipFile.delete();
							}
							FileUtil.zipFiles(resFile, zipFile);

							VolleyRequestManager
									.addRequest(commitHomeWork(zipFile), "lis");
						} else {
							btn_commit_homework.setEnabled(true);
							Toast.makeText(DoHomeworkActivity.this, "没有录音，无法提交！",
									Toast.LENGTH_SHORT).show();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		});

		this.hWorkDetailListView = (ListView) findViewById(R.id.lsv_hw_detail);
		// The DAOs are fetched once and cached in fields for the handler, the listeners and the
		// tasks.
		try {
			if (homeWorkDetailDao == null)
				homeWorkDetailDao = getHelper().getHomeWorkDetailDao();
			if (resourcePackDao == null)
				resourcePackDao = getHelper().getResourcePackDao();

			// 先判断作业是否存在本地
			List<HomeWorkDetail> lis = homeWorkDetailDao.queryBuilder().where()
					.eq("job_id", this.currentJobId).query();
			if (lis.isEmpty()) {
				// 先初始化作业，再发队列
				if (Util.isNetworkAvailable(this))
					VolleyRequestManager.addRequest(this.getHomeWorkDetails(),
							"lis");

				this.btn_paly_all.setEnabled(false);
				this.btn_listen_all.setEnabled(false);

			} else {
				Message message = new Message();
				message.what = LOAD_HOMEWORK_DETAIL;
				myHandler.sendMessage(message);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Requested on every creation of the screen; the token arrives asynchronously and is read
		// later by getBDMedia2Text.
		getBDMediaToken();

	}

	/**
	 * Created as a field on the main thread, so the default constructor binds it to the main
	 * looper and every branch below runs on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	Handler myHandler = new Handler() {// 定义一个Handler，用于处理下载线程与UI间通讯
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GIF_PLAY_STOP:
				doHWorkAdapter.loopStopGif();
				break;
			// Each sentence contributes its listen and read counts, each capped at the required
			// number. For example, one sentence needing 3 reads and 2 listens, with 5 reads and 1
			// listen done, gives 3 + 1 = 4, and 4 * 100 / 5 = 80. Integer division rounds down,
			// and nothing changes while the total is 0.
			case PROGRESS_AVLUE:
				// 每句读完了整体加1 ，听完了再加1
				int curProVal = 0;
				for (entityHWDetail hw : listHWDetail) {
					int hasListen = listenTime.get(hw.getId());
					if (hasListen > hw.getListen_Time())
						hasListen = hw.getListen_Time();
					curProVal += hasListen;

					int hasSpeak = speakTime.get(hw.getId());
					if (hasSpeak > hw.getRead_Time())
						hasSpeak = hw.getRead_Time();
					curProVal += hasSpeak;
				}
				if (totalProgressVal > 0) {
					int progress = curProVal * 100 / totalProgressVal;
					progressBar.setProgress(progress);
				}

				break;
			// Only shows how many packs will be downloaded; the actual progress comes from
			// DownloadTask.
			case DOWNLOAD_PROGRESS:
				Toast.makeText(DoHomeworkActivity.this,
						"需要下载" + msg.arg1 + "个作业包，请稍等！", Toast.LENGTH_LONG)
						.show();
				break;
			// Joins every stored detail of the job with its MetaSentence by sentence id. A detail
			// with no sentence row is logged and skipped, so it counts neither in the list nor in
			// totalProgressVal.
			case LOAD_HOMEWORK_DETAIL:
				try {
					MetaSentence metaSentence = null;
					Dao<MetaSentence, Integer> metaSentenceDao = getHelper()
							.getMetaSentenceDao();
					List<HomeWorkDetail> lsWorkDetails = homeWorkDetailDao
							.queryBuilder().where()
							.eq("job_id", currentJobId).query();
					entityHWDetail hwork;
					for (HomeWorkDetail detail : lsWorkDetails) {
						metaSentence = metaSentenceDao
								.queryBuilder()
								.where()
								.eq("sentenceid", detail.getSentence_Id())
								.queryForFirst();
						if (metaSentence == null) {
							Log.w("d",
									"load homework detail MetaSentence not exist,sentenceid:"
											+ detail.getSentence_Id()
											+ "=====================");
							continue;
						}
						hwork = new entityHWDetail();
						hwork.setId(detail.getId());
						hwork.setJob_Id(detail.getJob_Id());
						hwork.setSentence_Id(String.valueOf(metaSentence
								.getSentenceid()));
						hwork.setDisplay(metaSentence.getDisplay());
						hwork.setRecord(metaSentence.getRecord());
						hwork.setResource_mp3(metaSentence.getResource_mp3());
						hwork.setRead_Time(detail.getRead_Time());
						hwork.setListen_Time(detail.getListen_Time());
						hwork.setHas_read_time(detail.getHas_read_time());
						hwork.setHas_listen_time(detail.getHas_listen_time());
						hwork.setScore(detail.getScore());

						listHWDetail.add(hwork);

						// 添加听读时间
						listenTime.put(hwork.getId(),
								hwork.getHas_listen_time());
						speakTime.put(hwork.getId(), hwork.getHas_read_time());
						totalProgressVal += detail.getRead_Time();
						totalProgressVal += detail.getListen_Time();
					}
					// Play and listen are enabled only when at least one sentence was loaded.
					if (listHWDetail.size() > 0) {
						btn_paly_all.setEnabled(true);
						btn_listen_all.setEnabled(true);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A new adapter is built over listHWDetail and given the voice listener, then
				// PROGRESS_AVLUE is queued to draw the initial percentage.
				doHWorkAdapter = new DoHWorkAdapter(listHWDetail,
						DoHomeworkActivity.this);
				hWorkDetailListView.setAdapter(doHWorkAdapter);
				doHWorkAdapter.setOnVoiceListener(new MyOnVoiceListener());
				doHWorkAdapter.notifyDataSetChanged();

				Message message = new Message();
				message.what = PROGRESS_AVLUE;
				myHandler.sendMessage(message);
				break;
			case DEAL_RECORD_VOICE_OK:
				try {
					// msg.obj has the form "<detailId>_<attempt>", as built in onRecordStart;
					// "30_2" gives detail 30 and attempt 2. The attempt number becomes the stored
					// read count in both the map and the database, and msg.arg1 is the list
					// position of that entry.
					String amrTmpName = msg.obj.toString();
					String[] sArray = amrTmpName.split("_");
					int delt_Id = Integer.parseInt(sArray[0]);
					int spkTime = Integer.parseInt(sArray[1]);

					// 当前句子的发音次数改变
					speakTime.put(delt_Id, spkTime);

					// 将读的次数保存本地创库
					HomeWorkDetail detail = homeWorkDetailDao.queryBuilder()
							.where().eq("id", delt_Id).queryForFirst();

					detail.setHas_read_time(spkTime);
					homeWorkDetailDao.update(detail);

					// 通知UI改变
					entityHWDetail detl = listHWDetail.get(msg.arg1);
					if (detl != null) {
						detl.setHas_read_time(spkTime);
						doHWorkAdapter.notifyDataSetChanged();
					}

					// 百度拿声音转成声音分析成识别字符串
					new Voi2ScoreByBDTask().execute(amrTmpName);

					// 录音完成及时更新进度
					if (spkTime <= detail.getRead_Time() && mSensor != null) {
						Message messageProgress = new Message();
						messageProgress.what = PROGRESS_AVLUE;
						myHandler.sendMessage(messageProgress);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case DEAL_RECORD_VOICE_CANCLE:
				try {
					// Deletes the recording file of the named attempt from the job's temporary
					// folder.
					String amrTmpName = msg.obj.toString();
					FileUtil.DeleteFile(GlobalVariable.ShareDir + "datatmp"
							+ "/" + currentJobId + "/" + amrTmpName + ".amr");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CHK_DOWNLOAD_PACK:
				// With packs pending, each pack gets a task and a countdown number from the pack
				// count down to 1; for 3 packs the tasks get 3, 2 and 1. The number divides that
				// task's progress and marks the task with 1 as the one that queues
				// LOAD_HOMEWORK_DETAIL. With no packs, details are loaded at once.
				int pckSize = currentRes.size();
				if (pckSize > 0) {
					Message message_d = new Message();
					message_d.what = DOWNLOAD_PROGRESS;
					message_d.arg1 = pckSize;
					myHandler.sendMessage(message_d);
					int download_pack_num = pckSize;
					DownloadTask downLoadTask;
					for (ResourcePack pack : currentRes.values()) {
						downLoadTask = new DownloadTask(new DownloadUtil());
						downLoadTask.execute(pack.getPack_id(),
								pack.getPack_url(),
								String.valueOf(pack.getPack_status()),
								String.valueOf(download_pack_num--));
						downLoadTasks.add(downLoadTask);
					}
				} else {
					Message message_l = new Message();
					message_l.what = LOAD_HOMEWORK_DETAIL;
					myHandler.sendMessage(message_l);
				}

				break;
			case ACTIVITY_EXIT:
				// Posted by DownloadTask.doCancel, so the screen closes after a download is
				// cancelled.
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 数据库助手
	 */
	private DatabaseHelper getHelper() {
		// Acquires the helper lazily from OpenHelperManager; onDestroy releases it.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * 获取百度媒体平台的token
	 */
	private void getBDMediaToken() {
		// GET_META_DATA is required for appInfo.metaData to be filled with the manifest entries
		// read below.
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
		}
		// Client id, secret and the service's two URLs come from the manifest meta-data keys
		// DB_CLIENT_ID, DB_CLIENT_SECRET, DB_TOKEN_URL and DB_SPEECH_URL. The returned
		// access_token is kept in bdtoken for recognition requests.
		String client_id = appInfo.metaData.getString("DB_CLIENT_ID");
		String client_secret = appInfo.metaData.getString("DB_CLIENT_SECRET");
		bdSpeechUrl = appInfo.metaData.getString("DB_SPEECH_URL");

		String url = appInfo.metaData.getString("DB_TOKEN_URL") + "?grant_type=client_credentials&client_id="
				+ client_id + "&client_secret=" + client_secret;
		// Uses the client-credentials grant; on success only bdtoken changes, and on failure the
		// error is just printed.
		VolleyRequestManager.addRequest(new JsonObjectRequest(Method.GET, url,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							bdtoken = response.getString("access_token");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}), "lis");
	}

	/**
	 * Runs on the Voi2ScoreByBDTask worker thread. A single read takes at most 50 KB of the
	 * recording, and that is Base64-encoded without line wraps; if the file does not exist, the
	 * method returns without sending anything.
	 */
	private void getBDMedia2Text(final String amrTmpName) {
		FileInputStream inStream = null;
		String speech = "";
		String path = GlobalVariable.ShareDir + "datatmp" + "/" + currentJobId
				+ "/" + amrTmpName + ".amr";
		File fileSpeech = new File(path);
		final String detailId = amrTmpName.split("_")[0];// 作业明细的id
		int len = 0;
		try {
			if (fileSpeech.exists()) {
				inStream = new FileInputStream(fileSpeech);

				byte[] buffer = new byte[50 * 1024];
				len = inStream.read(buffer);
				speech = Base64.encodeToString(buffer, 0, len, Base64.NO_WRAP);

			} else
				return;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		// The request describes the audio as AMR at 8000 Hz, mono, English, with len holding the
		// number of raw bytes read before encoding.
		String url = bdSpeechUrl;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("format", "amr");
		params.put("rate", 8000);
		params.put("channel", 1);
		params.put("cuid", this.imei);
		params.put("token", this.bdtoken);
		params.put("lan", "en");
		params.put("len", len);
		params.put("speech", speech);

		VolleyRequestManager.addRequest(new JsonObjectRequest(Method.POST, url,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The first entry of "result" is taken as the transcript. Punctuation,
							// brackets and whitespace are removed from both texts before
							// comparing.
							JSONArray resArr = response.getJSONArray("result");
							Log.i("BD", resArr.toString());
							if (resArr != null && resArr.length() >= 1)
								for (entityHWDetail det : listHWDetail) {
									if (det.getId() == Integer
											.valueOf(detailId)) {
										// 百度识别出的语句与原句比较
										String expected = det.getRecord()
												.toLowerCase()
												.replaceAll("\\n", "")
												.replaceAll(
														"\\,|\\!|\\.|\\'|\\?|\\-|\\[|\\]|\\(|\\)|\\s*",
														"");// 去掉标点符合
										String bdStr = resArr.getString(0)
												.trim().replaceAll(
														"\\,|\\!|\\.|\\'|\\?|\\-|\\[|\\]|\\(|\\)|\\s*|\t|\r|\n",
														"");// 去掉标点符合
										// The similarity ratio is scaled to a whole percentage, so
										// 0.876 becomes 87. Only a score above the entry's current
										// best is stored, and only then is this attempt's file
										// promoted by changeToValidVoce and the list redrawn.
										int score = (int) (Util.getSimilarityRatio(
												bdStr, expected) * 100);
										if (det.getScore() < score) {
											det.setScore(score);
											HomeWorkDetail detail = homeWorkDetailDao
													.queryBuilder().where()
													.eq("id", detailId)
													.queryForFirst();
											detail.setScore(score);
											homeWorkDetailDao.update(detail);
											// 最高得分的声音异名处理
											Util.changeToValidVoce(amrTmpName,
													currentJobId);

											doHWorkAdapter
													.notifyDataSetChanged();
										}
										break;
									}
								}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();

					}
				}), "lis");

	}

	/**
	 * 获得对应作业的所有资源明细
	 */
	private JsonObjectRequest getHomeWorkDetails() {
		// Posts the personal auth code and job id. The response handler stores each work entry,
		// registers its pack, and finally queues CHK_DOWNLOAD_PACK even when resp_code is not 0,
		// in which case no pack is queued and loading follows directly.
		String url = GlobalVariable.baseUri + "get_job_detail/";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("job_id", this.currentJobId);

		JsonObjectRequest jsonreq = new JsonObjectRequest(Method.POST, url,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int rsp_code = response.getInt("resp_code");
							if (rsp_code == 0) {
								JSONArray arrayHomeWorks = response
										.getJSONArray("works");
								for (int i = 0; i < arrayHomeWorks.length(); i++) {
									JSONObject oj = arrayHomeWorks
											.getJSONObject(i);
									HomeWorkDetail hWorkDetail = new HomeWorkDetail();
									hWorkDetail.setJob_Id(currentJobId);
									hWorkDetail.setSentence_Id(oj
											.getString("sentence_id"));
									hWorkDetail.setPack_Id(oj
											.getString("pack_id"));
									hWorkDetail.setPack_Url(oj
											.getString("pack_url"));// 资源包道路地址
									hWorkDetail.setRead_Time(oj
											.getInt("read_time")); // 读的次数
									hWorkDetail.setListen_Time(oj
											.getInt("listen_time")); // 听的次数

									// 添加作业资源包到队列中
									ResourcePack respk = resourcePackDao
											.queryBuilder()
											.where()
											.eq("pack_id",
													hWorkDetail.getPack_Id())
											.queryForFirst();
									if (respk == null) {
										respk = new ResourcePack();
										respk.setPack_id(hWorkDetail
												.getPack_Id());
										respk.setPack_url(hWorkDetail
												.getPack_Url());
										respk.setPack_status(-1);// 初始化为未下载状态
										resourcePackDao.create(respk);
									}
									// 没下载过的放入下载列表
									if (!currentRes.containsKey(hWorkDetail
											.getPack_Id())
											&& respk.getPack_status() != 2)
										currentRes.put(
												hWorkDetail.getPack_Id(), respk);

									// 检查作业是否已经存在本地
									if (homeWorkDetailDao.queryBuilder()
											.where()
											.eq("id", hWorkDetail.getId())
											.and()
											.eq("job_id",
													DoHomeworkActivity.this.currentJobId)
											.countOf() < 1)
										homeWorkDetailDao.create(hWorkDetail);
								}
							} else {
								Util.HttpRespone(rsp_code, DoHomeworkActivity.this);
							}

							Message message = new Message();
							message.what = CHK_DOWNLOAD_PACK;
							myHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(DoHomeworkActivity.this, "未连接上服务！",
								Toast.LENGTH_SHORT).show();
					}
				});
		return jsonreq;
	}

	/**
	 * 提交作业， 将作业录音成功创库压缩--》base64字串--》请求
	 * 
	 */

	private JsonObjectRequest commitHomeWork(File fileZip) {
		// Reads the whole zip into memory in 50 KB chunks and encodes it with Base64.DEFAULT; if
		// reading fails, the string stays empty and is still sent.
		String zip_Base64 = "";
		FileInputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		try {
			inStream = new FileInputStream(fileZip);
			byte[] buffer = new byte[50 * 1024];
			outStream = new ByteArrayOutputStream();
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte outbuffer[] = outStream.toByteArray();
			zip_Base64 = Base64.encodeToString(outbuffer, Base64.DEFAULT);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The read and listen totals are plain sums of the maps, without the caps that
		// PROGRESS_AVLUE applies.
		int spktime = 0;
		for (int value : speakTime.values()) {
			spktime += value;

		}
		int lstntime = 0;
		for (int value : listenTime.values()) {
			lstntime += value;
		}

		String url = GlobalVariable.baseUri + "upload_finished_work_dds";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("personal_auth_code", GlobalVariable.Personal_Auth_Code);
		params.put("work_id", this.currentJobId);
		params.put("finish_percentage", progressBar.getProgress());
		params.put("read_times", spktime);
		params.put("listen_times", lstntime);
		params.put("record_zip", zip_Base64);
		params.put("cost_time", "");
		JsonObjectRequest jsonreq = new JsonObjectRequest(Method.POST, url,
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The button is re-enabled on any response and disabled again only when
						// resp_code is 0, which leaves it banned after a successful submission.
						btn_commit_homework.setEnabled(true);
						try {
							int rsp_code = response.getInt("resp_code");

							if (rsp_code == 0) {
								// 更新作业状态
								Toast.makeText(DoHomeworkActivity.this,
										"作业提交成功！", Toast.LENGTH_SHORT).show();
								btn_commit_homework
										.setBackgroundResource(R.drawable.hw_ban_commit);
								btn_commit_homework.setEnabled(false);
								// Receivers of com.fenriro.hw.UPDATE_COMMIT get the submitted
								// job's id in job_id.
								Intent intent = new Intent(
										"com.fenriro.hw.UPDATE_COMMIT");
								intent.putExtra("job_id", currentJobId);
								context.sendBroadcast(intent);

							} else
								Util.HttpRespone(rsp_code, DoHomeworkActivity.this);

						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(DoHomeworkActivity.this, "作业提交不成功！",
								Toast.LENGTH_SHORT).show();
						btn_commit_homework.setEnabled(true);
					}
				});
		return jsonreq;
	}

	/**
	 * Receives playback and recording events from DoHWorkAdapter and turns them into count updates
	 * and handler messages.
	 */
	private class MyOnVoiceListener implements OnVoiceListener {

		@Override
		public void onMp3Play(int detail_Id) {
			// 通知听的次数
			try {
				// Adds one listen to the map, the database row and the matching list entry, then
				// queues a progress refresh.
				int lstTime = listenTime.get(detail_Id);
				listenTime.put(detail_Id, ++lstTime);

				// 将听的时长保存本地创库
				HomeWorkDetail detail = homeWorkDetailDao.queryBuilder()
						.where().eq("id", detail_Id).queryForFirst();
				detail.setHas_listen_time(lstTime);
				homeWorkDetailDao.update(detail);
				for (entityHWDetail detl : listHWDetail) {
					if (detail_Id == detl.getId()) {
						detl.setHas_listen_time(lstTime);
						doHWorkAdapter.notifyDataSetChanged();
						break;
					}
				}

				Message message = new Message();
				message.what = PROGRESS_AVLUE;
				myHandler.sendMessage(message);

			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onOwnVoicePlay(String amrPath) {
		}

		@Override
		public void onPalyingItem(int postion) {
			// Keeps the item being played in view during loop playback.
			hWorkDetailListView.smoothScrollToPosition(postion);
		}

		@Override
		public void onNewPalying() {
			// 改变全部读和听的
			btn_paly_all.setTag(null);
			btn_paly_all.setBackgroundResource(R.drawable.hw_footer_play);

			btn_listen_all.setTag(null);
			btn_listen_all.setBackgroundResource(R.drawable.hw_footer_listen);
		}

		@Override
		public void onRecordStart(final int detail_Id, final int position) {
			// GIF playback is stopped through the handler before recording begins.
			Message msgStop = new Message();
			msgStop.what = GIF_PLAY_STOP;
			myHandler.sendMessage(msgStop);

			// 当前句子的发音次数
			int spkTime = speakTime.get(detail_Id);
			spkTime++;
			// 准备录音的文件名（30_1代表30是作业句子的id,1代表第一次尝试录音）
			final String partAmrName = detail_Id + "_" + spkTime;

			final AlertDialog rec_dialog = new AlertDialog.Builder(
					DoHomeworkActivity.this).create(); // 创建for录音的alertdialog
			View layout = LayoutInflater.from(DoHomeworkActivity.this).inflate(
					R.layout.voice_rcd_hint_window, null); // 实例化布局文件
			rc_imv_volume = (ImageView) layout.findViewById(R.id.rc_imv_volume); // 获取录音动态图片控件，显示音量大小

			bnp = (NumberCircleProgressBar) layout
					.findViewById(R.id.numbercircleprogress_bar);

			// A click on the ring, or mPollTask when the ring finishes, stops recording and
			// polling, closes the dialog and posts DEAL_RECORD_VOICE_OK 1000 ms later with the
			// file name and list position.
			bnp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mSensor != null) {
						mSensor.stop();
						myHandler.removeCallbacks(mPollTask);
						if (rec_dialog.isShowing())
							rec_dialog.dismiss();

						Message message = new Message();
						message.what = DEAL_RECORD_VOICE_OK;
						message.obj = partAmrName;
						message.arg1 = position;
						myHandler.sendMessageDelayed(message, 1000);
					}
				}
			});

			// The window size and content are set after show(), once the dialog's window exists;
			// the layout is 280 by 250 pixels.
			rec_dialog.show();
			rec_dialog.getWindow().setLayout(280, 250);
			rec_dialog.getWindow().setContentView(layout);

			// Polling is scheduled with no delay and the recorder then starts, so both begin as
			// the dialog appears.
			if (mSensor == null) {
				mSensor = new SoundMeter(currentJobId, partAmrName);
			} else {
				mSensor.setAmrName(currentJobId, partAmrName);
			}
			myHandler.postDelayed(mPollTask, 0);
			mSensor.start();
		}
	}

	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int and each pair of values selects one image, so 5.7
		// becomes 5 and shows amp3. Values of 12 or more, and negative values, fall to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			rc_imv_volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			rc_imv_volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			rc_imv_volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			rc_imv_volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			rc_imv_volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			rc_imv_volume.setImageResource(R.drawable.amp6);
			break;
		default:
			rc_imv_volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	private Runnable mPollTask = new Runnable() {
		// Reschedules itself before checking the ring, so the listener that callOnClick triggers
		// removes this newly posted run as well and polling stops.
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			myHandler.postDelayed(mPollTask, DELAY_INTERVAL);

			if (!bnp.isFinished()) {
				bnp.incrementProgressBy(1);
			} else {
				bnp.callOnClick();
			}

		}
	};

	/**
	 * Moves getBDMedia2Text off the main thread; the Volley response it sends is still delivered
	 * on the main thread.
	 */
	private class Voi2ScoreByBDTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... arg0) {
			String amrTmpName = arg0[0];
			// 识别录音并评分
			getBDMedia2Text(amrTmpName);
			return null;
		}
	}

	/**
	 * Runs one step of a pack's preparation, chosen by the stored status: -1 downloads the pack, 0
	 * unzips it and 1 reads its XML. The step's result becomes the new stored status, and only 2
	 * counts as ready.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Integer[]> {
		DownloadUtil downloadUtil = null;

		public DownloadTask(DownloadUtil _downloadUtil) {
			downloadUtil = _downloadUtil;
		}

		/**
		 * Cancels the transfer and posts ACTIVITY_EXIT so the screen closes.
		 */
		public void doCancel() {
			if (downloadUtil != null) {
				downloadUtil.Cancel();
				Message message = new Message();
				message.what = ACTIVITY_EXIT;
				myHandler.sendMessage(message);
			}
		}

		@Override
		protected Integer[] doInBackground(String... params) {
			// The parameters arrive in the order CHK_DOWNLOAD_PACK passes them: pack id, url,
			// status and countdown number, all as strings.
			int pck_id = Integer.parseInt(params[0]);
			String url = params[1];
			int pk_status = Integer.valueOf(params[2]);
			final int download_pack_num = Integer.valueOf(params[3]);

			// 取url中?前的36个字符作为文件名
			int idx = url.indexOf("?");
			// The URL must contain "?" with at least 36 characters before it; those characters
			// become the local file name.
			String fileName = url.substring(idx - 36, idx);

			int resultInt = -1;
			switch (pk_status) {
			case -1:
				resultInt = downloadUtil.DownFile(url, fileName,
						new OnDownloadListener() {
							@Override
							public void onProgress(int fileLength, int value) {
								// Each task shows its progress divided by its countdown number;
								// half of a file with number 2 gives 50 / 2 = 25.
								int progress = (value * 100 / fileLength)
										/ download_pack_num;
								progressBar.setProgress(progress);
							}
						});
				break;
			case 0:
				DownFileUtils fUtily = downloadUtil.getDownFileUtils();
				try {
					resultInt = fUtily.upZipFile(fUtily.getFile(fileName));
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				DownFileUtils fUtily1 = downloadUtil.getDownFileUtils();
				resultInt = fUtily1.readXML(fileName);
				break;
			}

			// Returns the step result, the pack id and the countdown number for onPostExecute to
			// use.
			return new Integer[] { resultInt, pck_id, download_pack_num };
		}

		@Override
		protected void onPostExecute(Integer[] result) {
			progressBar.setProgress(0);
			Integer pack_status = result[0];
			Integer pck_id = result[1];
			int download_pack_num = result[2];
			// The task numbered 1 queues loading. The handler runs that message only after this
			// method returns, so any deletion below has already happened.
			if (download_pack_num == 1) {
				Message message = new Message();
				message.what = LOAD_HOMEWORK_DETAIL;
				myHandler.sendMessage(message);
			}

			// Any result other than 2 deletes all of this job's details, so the next visit fetches
			// them from the server again.
			if (pack_status != 2) {

				try {
					DeleteBuilder<HomeWorkDetail, Integer> deleteBuilder = homeWorkDetailDao
							.deleteBuilder();
					deleteBuilder.where().eq("job_id", currentJobId);
					deleteBuilder.delete();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// 下载不成功删除作业包明细
				Toast.makeText(DoHomeworkActivity.this, "下载作业包出错",
						Toast.LENGTH_SHORT).show();
			}
			try {
				UpdateBuilder<ResourcePack, Integer> updateBuilder = resourcePackDao
						.updateBuilder();
				// The step result is stored as the pack's status, so a later visit resumes from
				// the next step.
				updateBuilder.updateColumnValue("pack_status", pack_status);
				updateBuilder.where().eq("pack_id", pck_id);
				updateBuilder.update();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
