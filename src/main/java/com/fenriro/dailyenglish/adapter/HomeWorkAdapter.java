package com.fenriro.dailyenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.fenriro.dailyenglish.DoHomeworkActivity;
import com.fenriro.dailyenglish.GlobalVariable;
import com.fenriro.dailyenglish.R;
import com.fenriro.dailyenglish.entity.entityHomeWork;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Title: DailyEnglish
 * Description: 作业列表Adapter 
 */
public class HomeWorkAdapter extends BaseAdapter {
	private List<entityHomeWork> data = null;
	private Context context = null;
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public HomeWorkAdapter(List<entityHomeWork> data,Context context) {
		this.data=data;
		this.context=context;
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
		final entityHomeWork homework = data.get(position);

		// ViewHolder附加到view上
		HomeWorkViewHolder holderView;
		// Android系统会调用getView()方法来绘制列表数据﻿
		if (convertView == null) {
			
			holderView = new HomeWorkViewHolder();// view为空时重新创建ViewHolder
			convertView = LayoutInflater.from(context).inflate(
					R.layout.homework_item, null);// 根据homework_item来创建layout获得View对象
			//左侧作业日期
			holderView.tv_work_date= (TextView) convertView.findViewById(R.id.tv_work_date);
			//作业标题
			holderView.tv_work_title = (TextView) convertView
					.findViewById(R.id.tv_work_title);
			//班级
			holderView.tv_class_name = (TextView) convertView
					.findViewById(R.id.tv_classname);
			//老师头像
			holderView.iv_class_teacherpic = (CircleImageView) convertView
					.findViewById(R.id.iv_class_teacherpic);
			//班级老师名
			holderView.tv_class_teacher = (TextView) convertView
					.findViewById(R.id.tv_class_teachername);
			holderView.tv_work_expire = (TextView) convertView
					.findViewById(R.id.tv_work_expire);
			//作业标志（已完成 或待完成 超时,未交){"waitsubmit","submited”,"noneed"}﻿
			holderView.iv_tag1 = (ImageView) convertView.findViewById(R.id.imgv_work_tag1);
			holderView.iv_tag2 = (ImageView) convertView.findViewById(R.id.imgv_work_tag2);
			//draw flowers
			holderView.iv_award1=(CircleImageView) convertView.findViewById(R.id.imgv_work_award1);
			holderView.iv_award2=(CircleImageView) convertView.findViewById(R.id.imgv_work_award2);
			holderView.iv_award3=(CircleImageView) convertView.findViewById(R.id.imgv_work_award3);
			holderView.iv_award4=(CircleImageView) convertView.findViewById(R.id.imgv_work_award4);
			holderView.iv_award5=(CircleImageView) convertView.findViewById(R.id.imgv_work_award5);
			holderView.ll_right=(LinearLayout) convertView.findViewById(R.id.tl_right);

			convertView.setTag(holderView);// 绑定ViewHolder对象

		} else {
			holderView = (HomeWorkViewHolder) convertView.getTag();// 取出ViewHolder对象
		}
		try {
			 // 获取日期
            //获取当前日期
            Date dtime = sdf.parse(homework.getWork_Date());

            String strNow = sdf.format(Calendar.getInstance().getTime());
            Date now = sdf.parse(strNow);

            Calendar calTomorrow = Calendar.getInstance();
            calTomorrow.add(Calendar.DAY_OF_MONTH, 1);//加一天

            Date tomorrow = sdf.parse(sdf.format(calTomorrow.getTime()));

            Calendar calDayAfterTomorrow = Calendar.getInstance();
            calDayAfterTomorrow.add(Calendar.DAY_OF_MONTH, 2);//加两天

            Date dayAfterTomorrow = sdf.parse(sdf.format(calDayAfterTomorrow.getTime()));

           boolean dateShown=false;
            if (!dtime.before(dayAfterTomorrow) ) {

            	holderView.tv_work_date.setText("后天");
            	dateShown = true;

            }
            if (!dtime.before(tomorrow) && !dateShown) {
            	holderView.tv_work_date.setText("明天");
            	dateShown = true;
            }
            if (!dtime.before(now) && !dateShown) {
            	holderView.tv_work_date.setText("今天");
            	dateShown = true;
            }
            if (!dateShown) {
            	String strOverDate=homework.getExpire_Date().substring(5, 
            			homework.getWork_Date().indexOf(" "));
            	holderView.tv_work_date.setText(strOverDate);
            }
            String strExpireDate=homework.getExpire_Date().substring(0, 
        			homework.getExpire_Date().indexOf(" "));
            holderView.tv_work_expire.setText("截止时间:"+strExpireDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String headpic = "";
        if (homework.getTeacher_Pic() != null && !homework.getTeacher_Pic().equals("null")) {
        	headpic = homework.getTeacher_Pic();
        }
        ImageLoader.getInstance().displayImage(headpic, holderView.iv_class_teacherpic, GlobalVariable.options);
		holderView.tv_work_title.setText(homework.getWork_Title());
		holderView.tv_class_name.setText(homework.getClass_Name());
		holderView.tv_class_teacher.setText(homework.getClass_Teacher());
		String SubmitFlag = homework.getSubmit_Flag();
		String TimeoutFlag=homework.getTimeOut_Flag();
		if(SubmitFlag.equals("waitsubmit")){
			if (TimeoutFlag.equals("no")) {
				holderView.iv_tag1.setVisibility(View.GONE);
				/*zhuozuoye*/
				holderView.iv_tag2.setImageResource(R.drawable.tag_zuozuoye);
			}else if(TimeoutFlag.equals("yes")){
				holderView.iv_tag2.setImageResource(R.drawable.tag_weijiao);
			}
		}else if (SubmitFlag.equals("submited")) {
			   holderView.iv_tag2.setImageResource(R.drawable.tag_yijiao);
			if(TimeoutFlag.equals("no")){
				holderView.iv_tag1.setVisibility(View.GONE);
			}
		}else if (SubmitFlag.equals("noneed")) {
			holderView.iv_tag2.setImageResource(R.drawable.tag_buyongjiao);
		}
		
		String FlowersCount = homework.getFlowers_Count();
		if (FlowersCount.equals("0")) {
			holderView.iv_award1.setVisibility(View.GONE);
			holderView.iv_award2.setVisibility(View.GONE);
			holderView.iv_award3.setVisibility(View.GONE);
			holderView.iv_award4.setVisibility(View.GONE);
			holderView.iv_award5.setVisibility(View.GONE);
		}else if (FlowersCount.equals("1")) {
			holderView.iv_award1.setVisibility(View.GONE);
			holderView.iv_award2.setVisibility(View.GONE);
			holderView.iv_award3.setVisibility(View.GONE);
			holderView.iv_award4.setVisibility(View.GONE);
			holderView.iv_award5.setVisibility(View.VISIBLE);
		}else if (FlowersCount.equals("2")) {
			holderView.iv_award1.setVisibility(View.GONE);
			holderView.iv_award2.setVisibility(View.GONE);
			holderView.iv_award3.setVisibility(View.GONE);
			holderView.iv_award4.setVisibility(View.VISIBLE);
			holderView.iv_award5.setVisibility(View.VISIBLE);
		}else if (FlowersCount.equals("3")) {
			holderView.iv_award1.setVisibility(View.GONE);
			holderView.iv_award2.setVisibility(View.GONE);
			holderView.iv_award3.setVisibility(View.VISIBLE);
			holderView.iv_award4.setVisibility(View.VISIBLE);
			holderView.iv_award5.setVisibility(View.VISIBLE);
		}else if (FlowersCount.equals("4")) {
			holderView.iv_award1.setVisibility(View.GONE);
			holderView.iv_award2.setVisibility(View.VISIBLE);
			holderView.iv_award3.setVisibility(View.VISIBLE);
			holderView.iv_award4.setVisibility(View.VISIBLE);
			holderView.iv_award5.setVisibility(View.VISIBLE);
		}else if (FlowersCount.equals("5")) {
			holderView.iv_award1.setVisibility(View.VISIBLE);
			holderView.iv_award2.setVisibility(View.VISIBLE);
			holderView.iv_award3.setVisibility(View.VISIBLE);
			holderView.iv_award4.setVisibility(View.VISIBLE);
			holderView.iv_award5.setVisibility(View.VISIBLE);
		}
		
		/*作业处理点击事件*/
		holderView.ll_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();  
				intent.putExtra("comment", homework.getComments());
				intent.putExtra("flower", homework.getFlowers_Count());
				intent.putExtra("jobid", homework.getJob_Id());
				intent.putExtra("techername", homework.getClass_Teacher());
				intent.putExtra("techerpic", homework.getTeacher_Pic());
				intent.putExtra("wkdate", homework.getWork_Date());
				intent.putExtra("wksubflag", homework.getSubmit_Flag());
				intent.putExtra("wkresubflag", homework.getResubmit_Flag());
				intent.putExtra("wktimeflag", homework.getTimeOut_Flag());
				intent.setClass(context, DoHomeworkActivity.class);
				context.startActivity(intent);
				
			}
		});
		
		
		return convertView;
	}

	// homeview的控件模型
	class HomeWorkViewHolder {
		public TextView tv_work_date;
		public TextView tv_work_title = null;
		public TextView tv_class_name = null;
		public CircleImageView iv_class_teacherpic = null;
		public TextView tv_class_teacher = null;
		public TextView tv_work_expire = null;
		public ImageView iv_tag1 = null;
		public ImageView iv_tag2 = null;
		public CircleImageView iv_award1 = null;
		public CircleImageView iv_award2 = null;
		public CircleImageView iv_award3 = null;
		public CircleImageView iv_award4 = null;
		public CircleImageView iv_award5 = null;
		public LinearLayout ll_right= null;

	}

}
