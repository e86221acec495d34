/*
 * Shows the about-us screen: the base class sets the title, then the layout is inflated and its
 * text view is restyled in monospace bold italic.
 */
package com.fenriro.dailyenglish;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

/**
 * @function: 关于我们
 */
public class AboutUsActivity extends TitleSherlockActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, this, "关于我们", true, null);

        setContentView(R.layout.activity_aboutus);
        initView();
        // On API levels at or above ECLAIR, the quick slide-in and slide-out animations replace
        // the default transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            overridePendingTransition(R.anim.in_from_right_quick,
                    R.anim.out_to_left_quick);

    }

    private void initView()
    {
        TextView txvAboutus = (TextView) findViewById(R.id.tv_aboutus);
        txvAboutus.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
    }

}
