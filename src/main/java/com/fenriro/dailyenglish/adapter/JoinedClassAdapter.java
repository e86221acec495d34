package com.fenriro.dailyenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenriro.dailyenglish.R;
import com.fenriro.dailyenglish.entity.JoinedClass;

import java.util.ArrayList;
import java.util.List;

public class JoinedClassAdapter extends BaseAdapter {

	private ArrayList<JoinedClass> data = null;
	private Context context = null;
	

	public JoinedClassAdapter(List<JoinedClass> data, Context context) {
		this.data = (ArrayList<JoinedClass>) data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentview) {

		// ViewHolder附加到view上
		JoinedClassViewHolder holderView;
		// Android系统会调用getView()方法来绘制列表数据﻿
		if (convertView == null) {
			
			holderView = new JoinedClassViewHolder();// view为空时重新创建ViewHolder
			convertView = LayoutInflater.from(context).inflate(
					R.layout.joinedclass_item, null);// 根据活动条目布局来创建layout获得View对象
			holderView.imgv_joincls_teacher_header = (ImageView) convertView
					.findViewById(R.id.imgv_joincls_teacher_header);
			holderView.tv_joincls_classname = (TextView) convertView
					.findViewById(R.id.tv_joincls_classname);
			holderView.tv_joincls_teacher = (TextView) convertView
					.findViewById(R.id.tv_joincls_teacher);
			holderView.imgv_teacher_name_auth = (ImageView) convertView
					.findViewById(R.id.imgv_teacher_name_auth);
			holderView.imgv_teacher_school_auth = (ImageView) convertView
					.findViewById(R.id.imgv_teacher_school_auth);
			holderView.tv_joincls_student_count = (TextView) convertView
					.findViewById(R.id.tv_joincls_student_count);

			convertView.setTag(holderView);// 绑定ViewHolder对象

		} else {
			holderView = (JoinedClassViewHolder) convertView.getTag();// 取出ViewHolder对象
		}
		JoinedClass jClass = data.get(position);
		// 对imgv_joincls_teacher_header的赋值，未实现
		holderView.tv_joincls_classname.setText(jClass.getClass_Name());
		holderView.tv_joincls_teacher.setText("老师:"
				+ jClass.getTeacher_Name());
		if (jClass.getTeacher_Realname_Auth() == 0) {
			holderView.imgv_teacher_name_auth.setVisibility(View.GONE);
		}
		if (jClass.getTeacher_School_Auth() == 0) {
			holderView.imgv_teacher_school_auth.setVisibility(View.GONE);
		}

		holderView.tv_joincls_student_count.setText("共计 "
				+ jClass.getStudent_Count() + " 人");
		return convertView;
	}

	// JoinedClassView的控件模型
	class JoinedClassViewHolder {
		public ImageView imgv_joincls_teacher_header;
		public TextView tv_joincls_classname = null;
		public TextView tv_joincls_teacher = null;
		public ImageView imgv_teacher_name_auth;
		public ImageView imgv_teacher_school_auth;
		public TextView tv_joincls_student_count = null;

	}

}
