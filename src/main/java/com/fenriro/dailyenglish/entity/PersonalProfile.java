/*
 * Holds the user's profile as an ORMLite-mapped object: login name, number, display name, two
 * picture URIs, birthday, gender and phone, all as strings. The accessors store and return their
 * fields unchecked, and the generated id has none.
 */
package com.fenriro.dailyenglish.entity;

import com.j256.ormlite.field.DatabaseField;

public class PersonalProfile {


    @DatabaseField(generatedId = true)
    int id;

    /**
     * Indexed for lookup by login name but not declared unique, so this mapping does not reject
     * duplicates.
     */
    @DatabaseField(index = true)
    private String login_name ;
    @DatabaseField
    private String dds_num;
    @DatabaseField
    private String user_name ;
    @DatabaseField
    private String picture_uri_small;
    @DatabaseField
    private String picture_uri_big;
    /**
     * The birthday is a plain string, so no date format is enforced.
     */
    @DatabaseField
    private String birthday;
    @DatabaseField
    private String gender;
    @DatabaseField
    private String phone_num;
    
	public String getLogin_Name() {
		return login_name ;
	}
	public void setLogin_Name(String loginname) {
		login_name = loginname;
	}
	
	public void setDds_Num(String ddsnum) {
		dds_num = ddsnum;
	}
	public String getDds_Num() {
		return dds_num ;
	}
	
	public String getUser_Name(){
		return user_name ;
	}
	public void setUser_Name(String name) {
		user_name = name;
	}

	public String getPicture_Uri_Small() {
		return picture_uri_small ;
	}
	public void setPicture_Uri_Small(String pic_uri) {
		picture_uri_small = pic_uri;
	}
	public String getPicture_Uri_Big() {
		return picture_uri_big ;
	}
	public void setPicture_Uri_Big(String pic_uri) {
		picture_uri_big = pic_uri;
	}
	public void setBirthday(String _birthday) {
		birthday = _birthday;
	}
	public String getBirthday() {
		return birthday ;
	}
	public void setGender(String _gender) {
		gender = _gender;
	}
	public String getGender() {
		return gender ;
	}
	public void setPhoneNum(String phonenum) {
		phone_num = phonenum;
	}
	public String getPhoneNum() {
		return phone_num ;
	}
	
	
}
