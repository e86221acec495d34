/*
 * Both classes only bind TabHost and its TabSpec through @Implements and add no shadow methods of
 * their own.
 */
package com.fenriro.dailyenglish;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs to itself, so getTabWidget() finds no tab views in
 * MainTabsFragment. These shadows replace it and let the real TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
