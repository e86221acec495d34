/*
 * Holds one Volley request queue for the whole process, with a disk cache in the "volley" folder
 * of the cache directory and HurlStack for the network. init must run before any request is added;
 * MyApp.onCreate calls it. addRequest tags each request, so a later cancelAll with the same tag
 * drops that caller's pending requests.
 */
package com.fenriro.dailyenglish.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 全局唯一的请求队列（HurlStack，不用Apache HTTP）
 */
public class VolleyRequestManager {
	private static RequestQueue mRequestQueue = null;

	public static void init(Context context) {
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(
				context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		// Starting the queue starts its worker threads; AppTestCase stops them after each test.
		mRequestQueue.start();
	}

	public static void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}
}
