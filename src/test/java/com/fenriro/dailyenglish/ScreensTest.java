package com.fenriro.dailyenglish;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenriro.dailyenglish.adapter.DoHWorkAdapter;
import com.fenriro.dailyenglish.adapter.HomeWorkAdapter;
import com.fenriro.dailyenglish.adapter.JoinedClassAdapter;
import com.fenriro.dailyenglish.entity.JoinedClass;
import com.fenriro.dailyenglish.entity.entityHWDetail;
import com.fenriro.dailyenglish.entity.entityHomeWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every screen starts with its layout, and every list layout inflates in its adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Activity start(Class<? extends Activity> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		assertNotNull(activity.getWindow().getDecorView());
		return activity;
	}

	@Test
	public void titledScreensInflate() {
		Class<?>[] screens = { LoginActivity.class, RegisterActivity.class,
				RememberPwdActivity.class, BindPhoneActivity.class, ModifyPwdActivity.class,
				FeedBackActivity.class, JoinClassActivity.class, AboutUsActivity.class,
				ProfileActivity.class };
		for (Class<?> cls : screens) {
			start(cls.asSubclass(Activity.class), new Intent());
		}
		start(EditProfileActivity.class, new Intent().putExtra("title", "出生日期"));
		start(DoHomeworkActivity.class, new Intent().putExtra("jobid", "1004")
				.putExtra("flower", "2").putExtra("wkdate", "2026-12-16 23:59:59")
				.putExtra("wksubflag", "waitsubmit").putExtra("wkresubflag", "no")
				.putExtra("wktimeflag", "no"));
	}

	@Test
	public void listRowsInflateInTheirAdapters() {
		Activity activity = start(AboutUsActivity.class, new Intent());
		entityHomeWork work = new entityHomeWork();
		work.setWork_Date("2026-12-16 23:59:59");
		work.setExpire_Date(work.getWork_Date());
		work.setSubmit_Flag("waitsubmit");
		work.setTimeOut_Flag("no");
		work.setFlowers_Count("0");
		JoinedClass joined = new JoinedClass();
		entityHWDetail detail = new entityHWDetail();
		detail.setDisplay("Hello!");
		BaseAdapter[] adapters = {
				new HomeWorkAdapter(Arrays.asList(work), activity),
				new JoinedClassAdapter(new ArrayList<JoinedClass>(Arrays.asList(joined)), activity),
				new DoHWorkAdapter(Arrays.asList(detail), activity) };
		for (BaseAdapter adapter : adapters) {
			assertNotNull(adapter.getView(0, null, null));
		}
	}

	@Test
	public void mainScreenInflatesTabsAndMenu() {
		Activity main = start(BaseFragmentActivity.class, new Intent());
		assertNotNull(main.findViewById(R.id.homework_list));
		ListView menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		assertTrue(menu.getAdapter().getCount() >= 5);
	}
}
