/*
 * Hosts a FragmentTabHost whose tabs swap child fragments inside R.id.realtabcontent. onCreateView
 * inflates the layout and captures an inflater before calling initView(), which needs that
 * inflater through getTabItemView() to build each tab's indicator. Two tabs are registered:
 * HomeworkFragment first and LoudSayFragment second.
 */
package com.fenriro.dailyenglish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 主界面选项卡
 */

public class MainTabsFragment extends Fragment {

	private View curView;
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * Tab tags are taken from this array by index; only indices 0 and 1 are read.
	 */
	private String mTextviewArray[] = { "首页", "消息", "好友", "广场", "更多" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		curView = inflater.inflate(R.layout.main_tabs_fragment, null);

		layoutInflater = LayoutInflater.from(curView.getContext());
		initView();
		return curView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initView() {

		mTabHost = (FragmentTabHost) curView.findViewById(android.R.id.tabhost);
		// getChildFragmentManager() keeps the tab fragments nested inside this fragment rather
		// than in the activity.
		mTabHost.setup(curView.getContext(), getChildFragmentManager(),
				R.id.realtabcontent);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[0])
				.setIndicator(getTabItemView(0));
		mTabHost.addTab(tabSpec, HomeworkFragment.class, null);
		mTabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.selector_tab_background);

		tabSpec = mTabHost.newTabSpec(mTextviewArray[1]).setIndicator(
				getTabItemView(1));
		mTabHost.addTab(tabSpec, LoudSayFragment.class, null);
		mTabHost.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.drawable.selector_tab_background);

	}

	private View getTabItemView(int index) {

		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		// The label depends only on whether index is 0, so any other index gets the tab_loudsay
		// text.
		textView.setText(index == 0 ? R.string.tab_homework
				: R.string.tab_loudsay);

		return view;
	}
}
