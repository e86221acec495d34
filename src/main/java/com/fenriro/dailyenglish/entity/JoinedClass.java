/*
 * Holds one class the user has joined, with its teacher's details, as an ORMLite-mapped object
 * whose fields become columns. Most values, including the student count, are strings, and only the
 * two teacher auth fields are ints. Each setter stores its argument and each getter returns its
 * field, with no checks. The generated id has no accessor.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;

public class JoinedClass {

    @DatabaseField(generatedId = true)
    int id;

    /**
     * Indexed for lookup by class key, but not declared unique.
     */
    @DatabaseField(index = true)
    private String class_key;
    @DatabaseField
    private String class_name;
    
    @DatabaseField
    private String student_count;
    
    @DatabaseField
    private String teacher_name;
    @DatabaseField
    private String teacher_sex;
    
    @DatabaseField
    private String teacher_dds_num;
    
    /**
     * Both auth values are plain ints, so an unset one reads as 0.
     */
    @DatabaseField
    private int teacher_realname_auth;
    
    @DatabaseField
    private int teacher_school_auth;
    
    /**
     * The small and big picture values are kept side by side as plain strings.
     */
    @DatabaseField
    private String teacher_pic_small;
    @DatabaseField
    private String teacher_pic_big;
    
    public void setClass_Key(String  classkey)
	{
    	class_key=classkey;
	}
    public String getClass_Key()
	{
		return class_key;
	}
	public void setClass_Name(String classname)
	{
    	class_name=classname;
	}
    public String getClass_Name()
	{
		return class_name;
	}
    public void setStudent_Count(String studentcount)
	{
    	student_count=studentcount;
	}
    public String getStudent_Count()
	{
		return student_count;
	}
    public void setTeacher_Name(String teachername)
	{
    	teacher_name=teachername;
	}
	public String getTeacher_Name()
	{
		return teacher_name;
	}
    public void setTeacher_Sex(String sex)
	{
    	teacher_sex=sex;
	}
	public String getTeacher_Sex()
	{
		return teacher_sex;
	}
    /**
     * The setter is spelled DdNum and the getter Ddnum, and both use teacher_dds_num.
     */
    public void setTeacher_DdNum(String ddnum)
	{
    	teacher_dds_num=ddnum;
	}
	public String getTeacher_Ddnum()
	{
		return teacher_dds_num;
	}
    public void setTeacher_Realname_Auth(int auth)
	{
    	teacher_realname_auth=auth;
	}
	public int getTeacher_Realname_Auth()
	{
		return teacher_realname_auth;
	}
    public void setTeacher_School_Auth(int auth)
	{
    	teacher_school_auth=auth;
	}
	public int getTeacher_School_Auth()
	{
		return teacher_school_auth;
	}
    public void setTeacher_Pic_Small(String pic)
	{
    	teacher_pic_small=pic;
	}
	public String getTeacher_Pic_Small()
	{
		return teacher_pic_small;
	}
    public void setTeacher_Pic_Big(String pic)
	{
    	teacher_pic_big=pic;
	}
	public String getTeacher_Pic_Big()
	{
		return teacher_pic_big;
	}
}
