/*
 * Holds app-wide static settings: directory and preference names, the base URL that every request
 * path is appended to, shared image display options, and the personal auth code sent with each API
 * call.
 */
package com.fenriro.dailyenglish;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GlobalVariable {
	public static String RootDir = "dailyenglish";
	public static final String ProfilePreference = "profile";
	public static final String ResDataDir = "data";
	public static final String ResTmpDir = "restmp";
	public static final String DataTmpDir = "datatmp";
	public static final String AppDir = "/data/data/com.fenriro.dailyenglish/";
	public static final String CropHeadTmpFile = "headtmp";
	public static String ShareDir = "";
    /**
     * Has no initializer, so it stays null until something assigns it.
     */
    public static String Personal_Auth_Code;
    public static String baseUri = "http://server.example/dds/api/";

    public static DisplayImageOptions options = null;

    public static final int MY_SOCKET_TIMEOUT_MS = 5000;

}
