/*
 * Fetches text over HTTP and downloads packages to local storage, handing file writing, unzipping
 * and XML processing to one DownFileUtils helper that lives as long as this object. HttpDownLoader
 * returns the whole response body as one string. DownFile either reuses an existing local file or
 * writes a new one, then unzips it and runs readXML on "data", reporting progress to the listener.
 * Cancel sets a flag and also cancels the helper; nothing shown resets it, so once cancelled,
 * every later DownFile on this instance stops early.
 */
package com.fenriro.dailyenglish.utils;

import android.util.Log;

import com.fenriro.dailyenglish.events.OnDownloadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUtil {

	private String tag = "sRogerHttp";
	private BufferedReader reader = null;
	private  boolean isCancel = false;
    private DownFileUtils fUtily = null;

    public  DownloadUtil() {
        this.fUtily = new DownFileUtils();
    }

    public DownFileUtils getDownFileUtils() {
        return fUtily;
    }

	private HttpURLConnection GetConnection(String url) throws IOException {

		URL u = new URL(url);
		HttpURLConnection httpCon = (HttpURLConnection) u.openConnection();
		return httpCon;
	}

    public  void Cancel() {
        this.isCancel = true;
        if(this.fUtily != null) {
            this.fUtily.Cancel();
        }
    }

	public String HttpDownLoader(String url) {

		StringBuffer sb = new StringBuffer();

		try {
			HttpURLConnection con = GetConnection(url);
			InputStream iStream = con.getInputStream();
			InputStreamReader is = new InputStreamReader(iStream);
			this.reader = new BufferedReader(is);
			String line = null;

			while ((line = this.reader.readLine()) != null) {
				// readLine strips line terminators, so each line is followed by "-" instead; a
				// body "a\nb" becomes "a-b-", and an empty body gives "".
				sb.append(line + "-");
				Log.d(tag, line);
			}

			Log.d(tag, "下载完成.");
		} catch (IOException e) {
			// Failures are only logged, and the method still returns the lines read before the
			// error, possibly "", so a failed fetch looks like a short response to the caller.
			Log.d(tag, "下载出错.");
		}catch (Exception e) {
			e.printStackTrace();

		}finally {
			try {
				if (this.reader != null) {
					this.reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Returns -1 when downloading, saving or any unexpected step throws, 0 when cancelled right
	 * after the download or when unzipping fails, 1 when cancelled after unzipping or when readXML
	 * fails, and 2 when every step succeeds.
	 */
	public int DownFile(String strUrl ,String fileName,OnDownloadListener listen)
	{
        int i = 0;
        File result = null;

        InputStream input =null;
        try {

            // An existing file skips the network entirely but still goes through the unzip and XML
            // steps below.
            if(fUtily.IsFileExist(fileName)){
                Log.w("_sli","download " + fileName + " File exist=====================");
                result = fUtily.getFile(fileName);
            }else{

                int fileLen = 0;
                try{
                    HttpURLConnection urlConn = GetConnection(strUrl);
                    fileLen = urlConn.getContentLength();
                    input = urlConn.getInputStream();
                }catch (MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // input stays null when opening the connection or its stream threw, since those
                // exceptions are printed rather than rethrown.
                if (input == null) {
                    Log.e("_sli", "download " + fileName + " File fail=====================");
                    return -1;
                } else {
                    // getContentLength gives -1 when the length is unknown, which stays -1 here; a
                    // known length of 1000 bytes becomes 1200 and is passed to the helper along
                    // with the listener.
                    fileLen = (int)(fileLen*1.2);
                    result = fUtily.Write2SDFromInputStream(fileName, input,listen,fileLen);
                    if(result == null){
                        Log.e("_sli", "download " + fileName + " File, save sd fail=====================");
                        // The partly written file is deleted so that a later call does not find it
                        // through IsFileExist and reuse it.
                        fUtily.delFile(fileName);
                        return -1;
                    }
                }

            }

            // The flag is checked only between steps, so a cancel that arrives during the download
            // takes effect here.
            if(isCancel)return 0;

            i = fUtily.upZipFile(result);
            if(i!=0){
                Log.e("_sli", "download " + fileName + " File, upZip fail=====================");
                return 0;
            }

            if(isCancel)return 1;
            listen.onProgress(100, 95);

            i = fUtily.readXML("data");
            if(i!=0){
                Log.e("_sli","download " + fileName + " File, reorganize xml fail=====================");
                return 1;
            }

            listen.onProgress(10, 10);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }finally {

            // The stream is closed here on every exit path, including the early returns inside the
            // try block.
            if (input != null)
            {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


        return 2;
	}


}
