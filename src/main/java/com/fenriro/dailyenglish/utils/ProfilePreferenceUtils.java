/*
 * Keeps the signed-in user's profile in the private "profile" SharedPreferences file through a
 * single lazily created instance. Each getter and setter pair reads or writes one key, and every
 * setter commits immediately through a shared editor.
 */
package com.fenriro.dailyenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenriro.dailyenglish.MyApp;

public class ProfilePreferenceUtils {
    private static volatile ProfilePreferenceUtils instance = null;

    /**
     * The file is opened when the instance is built, so MyApp.getContext must already return a
     * context before the first getInstance call.
     */
    private SharedPreferences sp = MyApp
            .getContext().getSharedPreferences("profile",
                    Context.MODE_PRIVATE);
    /**
     * One editor serves all setters; each setter puts a single key and commits synchronously,
     * ignoring the success result that commit returns.
     */
    private SharedPreferences.Editor editor = sp.edit();

    private ProfilePreferenceUtils(){


    }

    public static ProfilePreferenceUtils getInstance() {
        if (instance == null) {
            synchronized (ProfilePreferenceUtils.class) {
                if (instance == null) {
                    instance = new ProfilePreferenceUtils();
                }
            }
        }
        return instance;
    }

    public void setPerson_Auth_Code(String person_auth_code){
        editor.putString("person_auth_code",person_auth_code);
        editor.commit();
    }
    public String getPerson_Auth_Code(){
        // Missing string keys read as "", except xgtoken below.
        return sp.getString("person_auth_code", "");
    }

    public void setPasswd(String passwd){
        editor.putString("passwd",passwd);
        editor.commit();
    }
    public String getPasswd(){
        return sp.getString("passwd", "");
    }

    /**
     * The id argument is stored under the "dds_num" key.
     */
    public void setDds_Num(String id){
        editor.putString("dds_num",id);
        editor.commit();
    }
    public String getDds_Num(){
        return sp.getString("dds_num", "");
    }

    public String getUser_Name() {
        return sp.getString("user_name", "");
    }
    public void setUser_Name(String name){
        editor.putString("user_name",name);
        editor.commit();
    }

    public String getLogin_Name() {
        return sp.getString("login_name", "");
    }
    /**
     * The email argument is stored under "login_name", the key that getLogin_Name reads.
     */
    public void setLogin_Name(String email){
        editor.putString("login_name",email);
        editor.commit();
    }

    public String getPicture_Uri_Small() {
        return sp.getString("picture_uri_small", "");
    }
    public void setPicture_Uri_Small(String pic_uri){
        editor.putString("picture_uri_small",pic_uri);
        editor.commit();
    }

    public String getPicture_Uri_Big() {
        return sp.getString("picture_uri_big", "");
    }
    public void setPicture_Uri_Big(String pic_uri){
        editor.putString("picture_uri_big",pic_uri);
        editor.commit();
    }

    public void setBirthday(String birthday){
        editor.putString("birthday",birthday);
        editor.commit();
    }
    public String getBirthday(){
        return sp.getString("birthday", "");
    }

    public void setGender(String gender){
        editor.putString("gender",gender);
        editor.commit();
    }
    public String getGender(){
        return sp.getString("gender", "");
    }

    public void setPhoneNum(String phonenum){
        editor.putString("phonenum",phonenum);
        editor.commit();
    }
    public String getPhoneNum(){
        return sp.getString("phonenum", "");
    }

    public void setHasLogin(boolean logined){
        editor.putBoolean("logined",logined);
        editor.commit();
    }
    public boolean getHasLogin(){
        // Reads false until setHasLogin has been called.
        return sp.getBoolean("logined", false);
    }


    public void setXGToken(String token){
        editor.putString("xgtoken",token);
        editor.commit();
    }
    public String getXGToken(){
        // Defaults to the string "nul", not "", so callers testing for an unset token must compare
        // against that value.
        return sp.getString("xgtoken", "nul");
    }
}
