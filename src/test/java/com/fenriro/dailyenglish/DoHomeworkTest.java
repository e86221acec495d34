/*
 * Tests the homework screen: opening a work downloads its pack and lists its sentences, playing
 * counts listens, recording scores the pupil and keeps the best take, play-all and listen-all run,
 * and a submission combines the recordings. Audio is simulated. playable gives a file a one-second
 * duration in Robolectric's MediaPlayer, and record writes the spoken text after an AMR header
 * into the recorder's output file. The expected scores agree with Util.getSimilarityRatio on that
 * text: "yellow" against "hello" gives 66, and "hello" gives 100.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenriro.dailyenglish.adapter.DoHWorkAdapter;
import com.fenriro.dailyenglish.entity.HomeWorkDetail;
import com.fenriro.dailyenglish.entity.entityHWDetail;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.GifPlayer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

public class DoHomeworkTest extends AppTestCase {

	/** Taps a work in the homework list and waits until its sentences are listed. */
	static DoHomeworkActivity open(Activity main, String jobId) {
		// After login the list may still be loading, so the test waits for the work to appear
		// before tapping it.
		waitUntil(() -> jobIds(main).contains(jobId));
		// The tap goes to the row's tl_right view, which is what opens the work.
		row(main, jobId).findViewById(R.id.tl_right).performClick();
		DoHomeworkActivity work = next(DoHomeworkActivity.class);
		// The adapter is null until the pack is ready and the sentences are listed.
		waitUntil(() -> sentences(work) != null);
		return work;
	}

	static DoHWorkAdapter sentences(Activity work) {
		return (DoHWorkAdapter) ((ListView) work.findViewById(R.id.lsv_hw_detail)).getAdapter();
	}

	static entityHWDetail sentence(Activity work, int position) {
		return (entityHWDetail) sentences(work).getItem(position);
	}

	/** Taps a view of a sentence's row. */
	static void tap(Activity work, int position, int id) {
		ListView list = (ListView) work.findViewById(R.id.lsv_hw_detail);
		// Builds the row view from the adapter with the list as its parent and taps the given view
		// in it, so the action applies to that position's sentence.
		sentences(work).getView(position, null, list).findViewById(id).performClick();
	}

	static String rowText(Activity work, int position, int id) {
		ListView list = (ListView) work.findViewById(R.id.lsv_hw_detail);
		return ((TextView) sentences(work).getView(position, null, list).findViewById(id)).getText()
				.toString();
	}

	/** The host's audio stand-in: Robolectric's MediaPlayer plays a file for a second. */
	static void playable(String path) {
		// Registers a duration of 1000 ms with no preparation delay, so playback of this file ends
		// after one second of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static int progress(Activity work) {
		return ((ProgressBar) work.findViewById(R.id.progressBar)).getProgress();
	}

	/**
	 * Records a sentence: the speak button opens the recording dialog, the microphone (this test)
	 * says the text into the file the recorder was given, and the counting circle stops it.
	 */
	static File record(DoHomeworkActivity work, int position, String spoken) throws Exception {
		tap(work, position, R.id.imgv_sentence_speak);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The recorder is reached through the activity's private mSensor field and that object's
		// private mRecorder field. The output path comes from the recorder's shadow.
		MediaRecorder recorder = ReflectionHelpers.getField(
				ReflectionHelpers.getField(work, "mSensor"), "mRecorder");
		File amr = new File(shadowOf(recorder).getOutputPath());
		// The "#!AMR\n" prefix makes the file look like an AMR recording, and the spoken text
		// stands as its body.
		Files.write(amr.toPath(), ("#!AMR\n" + spoken).getBytes(StandardCharsets.UTF_8));
		// Idling 32 seconds lets the counting circle run out, which stops the recording and closes
		// the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
		assertFalse(dialog.isShowing());
		return amr;
	}

	@Test
	public void opensAWorkDownloadsItsPackAndListsItsSentences() throws Exception {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		DoHomeworkActivity work = open(main, "1004");
		// The work lists three sentences, while the pack saves one unit and four meta sentences to
		// the database.
		assertEquals(3, sentences(work).getCount());
		assertEquals("Hello!", rowText(work, 0, R.id.tv_sentence_display));
		assertEquals("0/1", rowText(work, 0, R.id.tv_speak_progress));
		assertEquals("0/1", rowText(work, 0, R.id.tv_play_progress));
		assertEquals(View.GONE, work.findViewById(R.id.tbl_techer_comments).getVisibility());
		// The pack's sound files are unpacked under ShareDir + "data/".
		assertTrue(new File(GlobalVariable.ShareDir + "data/" + sentence(work, 0).getResource_mp3())
				.exists());
		DatabaseHelper helper = OpenHelperManager.getHelper(work, DatabaseHelper.class);
		assertEquals(1, helper.getMetaUnitDao().countOf());
		assertEquals(4, helper.getMetaSentenceDao().countOf());

		// With no network, reopening the work still lists its three sentences from what was saved
		// earlier.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		work.finish();
		assertEquals(3, sentences(open(main, "1004")).getCount());
	}

	@Test
	public void aFailedPackDownloadRemovesTheJobsDetails() throws Exception {
		BaseFragmentActivity main = login("lily@example.com", "123456");
		DoHomeworkActivity work = open(main, "1009");
		// Work 1009's pack download fails for this account. The toast shows, the list stays empty
		// and the job's details are removed from the database.
		waitForToast("下载作业包出错");
		assertEquals(0, sentences(work).getCount());
		assertEquals(0, OpenHelperManager.getHelper(work, DatabaseHelper.class)
				.getHomeWorkDetailDao().countOf());
	}

	@Test
	public void playsPausesAndResumesASentenceAndCountsTheListen() {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		DoHomeworkActivity work = open(main, "1004");
		entityHWDetail hello = sentence(work, 0);
		playable(GlobalVariable.ShareDir + "data/" + hello.getResource_mp3());
		tap(work, 0, R.id.imgv_sentence_paly);
		// The first tap plays the sentence and counts one listen (1/1). As the following taps
		// show, Mp3Status is 1 while playing, 2 while paused and 0 when stopped.
		assertEquals(1, hello.getMp3Status());
		assertEquals("1/1", rowText(work, 0, R.id.tv_play_progress));
		// After one listen the screen's progress bar reaches 100 / 6, which is 16 in integer
		// division.
		waitUntil(() -> progress(work) == 100 / 6);
		tap(work, 0, R.id.imgv_sentence_paly);
		assertEquals(2, hello.getMp3Status());
		tap(work, 0, R.id.imgv_sentence_paly);
		assertEquals(1, hello.getMp3Status());
		// Two seconds covers the rest of the one-second file. Playback ends, the status returns to
		// 0, and GifPlayer's mediaPlayer field is null again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, hello.getMp3Status());
		assertNull(ReflectionHelpers.getField(GifPlayer.getInstance(), "mediaPlayer"));

		// btnExtract switches the sentence text between "Hidden" and the sentence itself.
		click(work, R.id.btnExtract);
		assertEquals("Hidden", rowText(work, 0, R.id.tv_sentence_display));
		click(work, R.id.btnExtract);
		assertEquals("Hello!", rowText(work, 0, R.id.tv_sentence_display));

		// Play-all, with its first sentence paused and resumed: the listen counts and the loop goes on.
		playable(GlobalVariable.ShareDir + "data/" + sentence(work, 1).getResource_mp3());
		// Play-all is started, and its first sentence is paused and resumed. The listen is counted
		// again, to 2, and play-all moves on to sentence 1.
		work.findViewById(R.id.btn_paly_all).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(work, 0, R.id.imgv_sentence_paly);
		assertEquals(2, hello.getMp3Status());
		tap(work, 0, R.id.imgv_sentence_paly);
		waitUntil(() -> sentence(work, 1).getMp3Status() == 1);
		assertEquals(2, hello.getHas_listen_time());
	}

	@Test
	public void recordsScoresAndKeepsTheBestRecordingThenPlaysAllAndListensAll() throws Exception {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		DoHomeworkActivity work = open(main, "1004");
		entityHWDetail hello = sentence(work, 0);
		// The first take, "yellow", scores 66. The take is renamed to {id}.amr, so the file record
		// returned no longer exists.
		File first = record(work, 0, "yellow");
		assertEquals("1/1", rowText(work, 0, R.id.tv_speak_progress));
		waitUntil(() -> hello.getScore() == 66);
		File valid = new File(first.getParent(), hello.getId() + ".amr");
		assertEquals("#!AMR\nyellow", new String(Files.readAllBytes(valid.toPath()), StandardCharsets.UTF_8));
		assertFalse(first.exists());

		// The better take, "hello", scores 100 and replaces the valid file's content. The read
		// count of 2 and the score are both saved in the database.
		File second = record(work, 0, "hello");
		assertEquals("2/1", rowText(work, 0, R.id.tv_speak_progress));
		waitUntil(() -> hello.getScore() == 100);
		assertEquals("#!AMR\nhello", new String(Files.readAllBytes(valid.toPath()), StandardCharsets.UTF_8));
		assertFalse(second.exists());
		HomeWorkDetail saved = OpenHelperManager.getHelper(work, DatabaseHelper.class)
				.getHomeWorkDetailDao().queryForId(hello.getId());
		assertEquals(2, saved.getHas_read_time());
		assertEquals(100, saved.getScore());

		for (int i = 0; i < 3; i++) {
			playable(GlobalVariable.ShareDir + "data/" + sentence(work, i).getResource_mp3());
		}
		// The valid recording is registered as playable too, because listen-all plays it.
		playable(valid.getPath());
		View playAll = work.findViewById(R.id.btn_paly_all);
		View listenAll = work.findViewById(R.id.btn_listen_all);
		playAll.performClick();
		// A running play-all or listen-all button carries the tag "stop". Starting listen-all
		// clears play-all's tag.
		assertEquals("stop", playAll.getTag());
		waitUntil(() -> sentence(work, 2).getHas_listen_time() == 1);
		listenAll.performClick();
		assertNull(playAll.getTag());
		assertEquals("stop", listenAll.getTag());
		waitUntil(() -> hello.getStatus() == 1);
		// A second tap stops listen-all, clears its tag and sets the sentence's status back to 0.
		listenAll.performClick();
		assertNull(listenAll.getTag());
		assertEquals(0, hello.getStatus());
	}

	@Test
	public void submitsTheCombinedRecordingsAndTheListShowsTheWorkSubmitted() throws Exception {
		BaseFragmentActivity main = registerNewPupil();
		openMenu(main, "加入班级");
		JoinClassActivity join = next(JoinClassActivity.class);
		// Joining class 30010001 brings work 1005.
		type(join, R.id.edt_class_code, "30010001");
		click(join, R.id.btnJoinClass);
		DoHomeworkActivity work = open(main, "1005");
		View commit = work.findViewById(R.id.btn_commit_homework);
		// Work 1005 is committed with no recordings. After the confirm button is pressed, no
		// 1005.zip is left in datatmp.
		commit.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(GlobalVariable.ShareDir + "datatmp/1005.zip").exists());
		work.finish();

		work = open(main, "1004");
		record(work, 0, "hello");
		record(work, 1, "hi i am tom");
		// Only two of the three sentences are recorded, so the screen asks for confirmation before
		// submitting unfinished work.
		work.findViewById(R.id.btn_commit_homework).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("作业未做完，确认继续提交吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("作业提交成功！");
		assertFalse(work.findViewById(R.id.btn_commit_homework).isEnabled());
		byte[] combined = Files.readAllBytes(new File(GlobalVariable.ShareDir + "datatmp/1004/1004.amr").toPath());
		// The combined file holds one header followed by both recordings' bodies in sentence
		// order, as Util.CombineVoice appends them.
		assertEquals("#!AMR\nhellohi i am tom", new String(combined, StandardCharsets.UTF_8));

		// Pulling the list down refreshes it. The busy view is hidden again when the refresh ends,
		// after which the row shows the submitted tag.
		pull(main, 600);
		waitUntil(() -> main.findViewById(R.id.busy).getVisibility() == View.GONE);
		assertEquals(R.drawable.tag_yijiao, shadowOf(((ImageView) row(main, "1004").findViewById(R.id.imgv_work_tag2)).getDrawable()).getCreatedFromResId());
	}
}
