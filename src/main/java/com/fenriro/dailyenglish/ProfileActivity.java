/*
 * Shows the user's profile as ProfilePreferenceUtils holds it: head picture, name, number, gender,
 * birthday and phone. The fields are filled in onResume rather than onCreate, so coming back from
 * EditProfileActivity shows the edited values. Tapping the name row or the birthday row starts
 * EditProfileActivity with that row's title as the "title" extra.
 */
package com.fenriro.dailyenglish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenriro.dailyenglish.utils.ProfilePreferenceUtils;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @function: 个人资料
 */
public class ProfileActivity extends TitleSherlockActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this, "个人资料", true, null);
		MyApp.getContext().addActivity(this);
		setContentView(R.layout.activity_profile);
		findViewById(R.id.ll_name).setOnClickListener(new EditListener("姓名"));
		findViewById(R.id.ll_birthday).setOnClickListener(
				new EditListener("出生日期"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ProfilePreferenceUtils profile = ProfilePreferenceUtils.getInstance();
		// A stored value of the text "null" means there is no picture, so an empty string is
		// passed to the image loader instead of that text.
		String headpic = profile.getPicture_Uri_Small().equals("null") ? ""
				: profile.getPicture_Uri_Small();
		// The gender shows as 女 only for the exact value "female"; any other value, including an
		// empty one, shows as 男.
		ImageLoader.getInstance().displayImage(headpic,
				(CircleImageView) findViewById(R.id.img_head),
				GlobalVariable.options);
		((TextView) findViewById(R.id.tv_name)).setText(profile.getUser_Name());
		((TextView) findViewById(R.id.tv_dds_num)).setText(profile.getDds_Num());
		((TextView) findViewById(R.id.tv_gender)).setText(profile.getGender()
				.equals("female") ? "女" : "男");
		((TextView) findViewById(R.id.tv_birthday)).setText(profile.getBirthday());
		((TextView) findViewById(R.id.tv_phone)).setText(profile.getPhoneNum());
	}

	/**
	 * Each listener carries the title of the row it was set on. The title is the only thing that
	 * differs between the two rows' intents, so it is what tells the edit screen which field to
	 * edit.
	 */
	private class EditListener implements View.OnClickListener {
		private String title;

		EditListener(String title) {
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ProfileActivity.this,
					EditProfileActivity.class);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}
}
