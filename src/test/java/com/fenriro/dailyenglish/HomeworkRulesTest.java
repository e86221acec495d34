/*
 * Checks the rules that turn homework fields into what a pupil sees and may do, building adapters
 * and activities directly wherever a server reply is not needed. It covers the date words and
 * flower counts of list rows, when the submit button is enabled, how many comment flowers show,
 * unzipping a unit pack and reading its meta.xml into the database, the return codes of a pack
 * download, and a joined-class row. The helpers day, work and zip build dated strings, a homework
 * screen from intent extras, and a zip under restmp, and each test starts the app first.
 */
package com.fenriro.dailyenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenriro.dailyenglish.adapter.HomeWorkAdapter;
import com.fenriro.dailyenglish.adapter.JoinedClassAdapter;
import com.fenriro.dailyenglish.entity.JoinedClass;
import com.fenriro.dailyenglish.entity.MetaSentence;
import com.fenriro.dailyenglish.entity.entityHomeWork;
import com.fenriro.dailyenglish.utils.DatabaseHelper;
import com.fenriro.dailyenglish.utils.DownFileUtils;
import com.fenriro.dailyenglish.utils.DownloadUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class HomeworkRulesTest extends AppTestCase {

	/**
	 * Used both in the pack URL's path and as DownFile's second argument.
	 */
	private static final String PACK = "1b4e28ba-2fa1-11d2-883f-0016d3cca427";

	/**
	 * Returns today shifted by offset days as yyyy-MM-dd plus a fixed 23:59:59; offset -1 gives
	 * yesterday at 23:59:59.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 23:59:59";
	}

	@Test
	public void dateWordsAndFlowerCountsOfTheHomeworkList() {
		Activity activity = startApp();
		List<entityHomeWork> works = new ArrayList<entityHomeWork>();
		// Row i gets flower count i, so the six rows need 0 to 5 flowers, and row 5 shows all five
		// award images.
		int[] offsets = { 0, 1, 2, 5, -1, -3 };
		for (int i = 0; i < offsets.length; i++) {
			entityHomeWork work = new entityHomeWork();
			work.setWork_Date(day(offsets[i]));
			work.setExpire_Date(work.getWork_Date());
			work.setSubmit_Flag("waitsubmit");
			work.setTimeOut_Flag("no");
			work.setFlowers_Count(String.valueOf(i));
			works.add(work);
		}
		HomeWorkAdapter adapter = new HomeWorkAdapter(works, activity);
		// The expected words are today, tomorrow, and the day-after word for both 2 and 5 days
		// ahead; past days show only MM-dd, taken from characters 5 to 10 of day().
		String[] words = { "今天", "明天", "后天", "后天", day(-1).substring(5, 10), day(-3).substring(5, 10) };
		int[] awards = { R.id.imgv_work_award1, R.id.imgv_work_award2, R.id.imgv_work_award3,
				R.id.imgv_work_award4, R.id.imgv_work_award5 };
		for (int i = 0; i < works.size(); i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(words[i], ((TextView) row.findViewById(R.id.tv_work_date)).getText().toString());
			int flowers = 0;
			for (int award : awards) {
				flowers += row.findViewById(award).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			assertEquals(i, flowers);
		}
	}

	/**
	 * Only the flower count and the submit, resubmit and timeout flags vary between callers; the
	 * due date is always tomorrow.
	 */
	private static DoHomeworkActivity work(String flower, String subFlag, String resubFlag,
			String timeFlag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoHomeworkActivity.class)
				.putExtra("comment", "读得很好").putExtra("flower", flower).putExtra("jobid", "1001")
				.putExtra("techername", "王老师").putExtra("techerpic", "null")
				.putExtra("wkdate", day(1)).putExtra("wksubflag", subFlag)
				.putExtra("wkresubflag", resubFlag).putExtra("wktimeflag", timeFlag);
		return Robolectric.buildActivity(DoHomeworkActivity.class, intent).setup().get();
	}

	@Test
	public void submittingIsBlockedWhenOverdueWithoutResubmitOrNotNeededOrDone() {
		// Each case is submit flag, resubmit flag, timeout flag. Waiting and not overdue can
		// submit, and waiting and overdue with resubmit allowed can too. Overdue without resubmit
		// cannot, and the no-need and already-submitted flags never can.
		String[][] cases = { { "waitsubmit", "no", "no" }, { "waitsubmit", "yes", "yes" },
				{ "waitsubmit", "no", "yes" }, { "noneed", "yes", "no" }, { "submited", "yes", "no" } };
		boolean[] canSubmit = { true, true, false, false, false };
		startApp();
		for (int i = 0; i < cases.length; i++) {
			DoHomeworkActivity work = work("0", cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(canSubmit[i], work.findViewById(R.id.btn_commit_homework).isEnabled());
		}
	}

	@Test
	public void theTeachersCommentShowsWithOneFlowerFewerThanTheFlowerValue() {
		int[] awards = { R.id.imgv_commet_award1, R.id.imgv_commet_award2, R.id.imgv_commet_award3,
				R.id.imgv_commet_award4 };
		startApp();
		// For a submitted work the comment table shows, and the flower images shown are flower
		// minus one, capped at the four images: flower 1 shows none, and flower 5 shows four.
		for (int flower = 1; flower <= 5; flower++) {
			DoHomeworkActivity work = work(String.valueOf(flower), "submited", "no", "no");
			assertEquals(View.VISIBLE, work.findViewById(R.id.tbl_techer_comments).getVisibility());
			assertEquals("王老师 老师的评价",
					((TextView) work.findViewById(R.id.tv_techer_commet)).getText().toString());
			assertEquals("读得很好", ((TextView) work.findViewById(R.id.tv_comments)).getText().toString());
			int shown = 0;
			for (int award : awards) {
				shown += work.findViewById(award).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			assertEquals(Math.min(flower - 1, 4), shown);
		}
	}

	/**
	 * Entries come in pairs of entry name then text content, written UTF-8 into a zip named name
	 * under restmp.
	 */
	private static File zip(String name, String... entries) throws Exception {
		File file = new File(GlobalVariable.ShareDir + "restmp/" + name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	@Test
	public void unzipRefusesEntriesOutsideItsFolderAndReadXmlStoresTheUnit() throws Exception {
		startApp();
		DownFileUtils files = new DownFileUtils();
		try {
			// An entry named ../evil.txt would land outside the unzip folder, so upZipFile must
			// throw ZipException and must leave nothing in ShareDir.
			files.upZipFile(zip("evil", "../evil.txt", "x"));
			fail();
		} catch (ZipException expected) {
			assertFalse(new File(GlobalVariable.ShareDir + "evil.txt").exists());
		}

		// The meta gives book 2, unit 5 and scene 7, so readXML must store item 501 with mp3 path
		// 2/5/7/r.mp3 and place the scene's files under data/2/5/7.
		String meta = "<unit><meta><bookid>2</bookid><unitid>5</unitid><title>U5</title><page>9</page></meta>"
				+ "<scene id=\"7\" page=\"9\" cover=\"c.jpg\"><item id=\"501\"><display>Red.</display>"
				+ "<record>Red</record><mp3>r.mp3</mp3></item></scene></unit>";
		// One top folder, unit, holds meta.xml and the two media files; 0 is the success result of
		// both upZipFile and readXML here.
		assertEquals(0, files.upZipFile(zip("good", "unit/meta.xml", meta, "unit/r.mp3", "mp3", "unit/c.jpg", "jpg")));
		assertEquals(0, files.readXML("data"));
		MetaSentence red = OpenHelperManager.getHelper(MyApp.getContext(), DatabaseHelper.class)
				.getMetaSentenceDao().queryForId(501);
		assertEquals("Red.", red.getDisplay());
		assertEquals("2/5/7/r.mp3", red.getResource_mp3());
		assertEquals("mp3", new String(Files.readAllBytes(
				new File(GlobalVariable.ShareDir + "data/2/5/7/r.mp3").toPath())));
		assertTrue(new File(GlobalVariable.ShareDir + "data/2/5/7/c.jpg").exists());

		// An entry with no folder still unzips, and getFile finds it by its bare name.
		assertEquals(0, files.upZipFile(zip("flat", "readme.txt", "no folder")));
		assertEquals("no folder", new String(Files.readAllBytes(files.getFile("readme.txt").toPath())));
	}

	@Test
	public void downloadReturnsTwoWhenDoneOneWithoutMetaZeroWhenCancelledMinusOneOnFailure()
			throws Exception {
		startApp();
		// Resolving an absolute path keeps only the scheme, host and port of baseUri and replaces
		// its path. For example, a baseUri ending in /dds/api/ becomes the same host with /packs/
		// plus the pack id and ?pack_id=1.
		String packUrl = URI.create(GlobalVariable.baseUri).resolve("/packs/" + PACK + "?pack_id=1").toString();
		// A one-element array lets the lambda count progress callbacks, and a full download must
		// report at least once.
		int[] progress = new int[1];
		assertEquals(2, new DownloadUtil().DownFile(packUrl, PACK, (total, loaded) -> progress[0]++));
		assertTrue(progress[0] > 0);

		String missing = "00000000-0000-0000-0000-000000000000";
		// The server has no pack for this id, so the download fails with -1.
		assertEquals(-1, new DownloadUtil().DownFile(URI.create(GlobalVariable.baseUri)
				.resolve("/packs/" + missing + "?pack_id=9").toString(), missing, null));

		// The meta.xml left in restmp/unit by the first download is deleted, and a zip holding
		// only unit/readme.txt is written under the name DownFile gets; DownFile must then report
		// 1, done without a meta file.
		new File(GlobalVariable.ShareDir + "restmp/unit/meta.xml").delete();
		zip("nometa", "unit/readme.txt", "no meta");
		assertEquals(1, new DownloadUtil().DownFile(packUrl, "nometa", (total, loaded) -> { }));

		DownloadUtil cancelled = new DownloadUtil();
		// Cancelling before the call makes DownFile return 0 even though the URL serves a pack.
		cancelled.Cancel();
		assertEquals(0, cancelled.DownFile(packUrl, "nometa", null));
	}

	@Test
	public void joinedClassesRenderWithAuthBadgesHiddenWhenZero() throws Exception {
		BaseFragmentActivity main = login("pupil@example.com", "123456");
		DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
		// The joined class is saved some time after login, so the count is polled; the checked
		// SQLException is turned into an AssertionError inside the lambda.
		waitUntil(() -> {
			try {
				return helper.getJoinedClassDao().countOf() == 1;
			} catch (java.sql.SQLException e) {
				throw new AssertionError(e);
			}
		});
		List<JoinedClass> classes = new ArrayList<JoinedClass>(helper.getJoinedClassDao().queryForAll());
		View row = new JoinedClassAdapter(classes, main).getView(0, null, null);
		assertEquals("三年级一班", ((TextView) row.findViewById(R.id.tv_joincls_classname)).getText().toString());
		assertEquals("老师:王老师", ((TextView) row.findViewById(R.id.tv_joincls_teacher)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tv_joincls_student_count)).getText().toString()
				.matches("共计 \\d+ 人"));
		// For the seeded teacher the name badge shows and the school badge, whose flag is zero, is
		// gone.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgv_teacher_name_auth).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imgv_teacher_school_auth).getVisibility());
	}
}
