/*
 * Shows the loudsay_fragment layout with no further logic; MainTabsFragment uses it as its second
 * tab's content.
 */
package com.fenriro.dailyenglish;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 消息
 */
public class LoudSayFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loudsay_fragment, null);
	}
}
