/*
 * Builds the main screen: a drawer layout whose content frame starts with MainTabsFragment and
 * whose menu frame holds LeftMenuFragment. The activity registers itself with MyApp so that
 * MyApp.exit can finish it. switchContent swaps the content frame and closes the drawer. update
 * and updateOver show and hide the busy view, so they rely on onCreate having already looked that
 * view up.
 */
package com.fenriro.dailyenglish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 主界面：内容为作业和消息选项卡，左侧为菜单
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {
	private DrawerLayout mDrawerLayout;
	private View mBusyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getContext().addActivity(this);
		setContentView(R.layout.activity_base);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mBusyView = findViewById(R.id.busy);
		// Fragments are put in only on a fresh start. After a restore, the fragment manager brings
		// back the ones it saved, so a screen switched in earlier through switchContent stays
		// shown.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, new MainTabsFragment())
					.replace(R.id.menu_frame, new LeftMenuFragment())
					.commit();
		}
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// Closing the drawer lets a tap on a menu item both change the content and reveal it in
		// one step.
		mDrawerLayout.closeDrawer(Gravity.START);
	}

	/**
	 * 刷新时显示忙碌状态
	 */
	public void update() {
		mBusyView.setVisibility(View.VISIBLE);
	}

	public void updateOver() {
		mBusyView.setVisibility(View.GONE);
	}
}
