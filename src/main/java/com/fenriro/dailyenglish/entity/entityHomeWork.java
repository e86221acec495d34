/*
 * Extends HomeWork with class name, teacher, expiry date and teacher picture strings, none of them
 * annotated, and defines equality by class key.
 */
package com.fenriro.dailyenglish.entity;

public class entityHomeWork extends HomeWork {
	private String class_name;
	private String class_teacher;
	private String expire_date;
	private String teacher_pic;
	
	public String getClass_Name() {
		return class_name;
	}
	public void setClass_Name(String className) {
		this.class_name = className;
	}
	
	public String getClass_Teacher() {
		return class_teacher;
	}
	public void setClass_Teacher(String classTeacher) {
		this.class_teacher = classTeacher;
	}
	
	public String getExpire_Date() {
		return expire_date;
	}
	public void setExpire_Date(String expireDate) {
		this.expire_date = expireDate;
	}
	
	public String getTeacher_Pic() {
		return teacher_pic;
	}
	public void setTeacher_Pic(String teacherPic) {
		this.teacher_pic = teacherPic;
	}
	
	/**
	 * Two objects of exactly this class are equal when their class keys match, even if their job
	 * ids differ; for example, two homeworks with key "A" compare equal. A null class key on this
	 * object throws NullPointerException.
	 */
	@Override
    public boolean equals(Object obj) {
    	boolean rt = false;
		if (this == obj) {
			rt = true;
		}else if(obj == null || getClass() != obj.getClass()){
			rt = false;
		}else{
			entityHomeWork eHomeWork = (entityHomeWork)obj;
			rt = this.getClass_Key().equals(eHomeWork.getClass_Key());
		}
		return rt;
    }
}
