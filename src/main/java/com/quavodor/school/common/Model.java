/*
 * Base for one-shot background HTTP tasks. A caller picks one of the http* methods, which records
 * the request kind and starts the task with the URL. doInBackground runs the matching HttpUtils
 * call and hands the raw response text to the subclass's parser. Bitmap requests skip the parser.
 * onPostExecute then gives the result, tagged with taskId, to the TaskListener on the main thread.
 * An AsyncTask runs only once, so each instance serves a single request.
 */
package com.quavodor.school.common;

import android.os.AsyncTask;
import android.widget.Toast;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.dashboard.feed.model.CustomFriendBean;
import com.quavodor.school.utils.HttpUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public abstract class Model extends AsyncTask<Object, Void, Object> {
	private int taskId = 0;
	// 0 = GET, 1 = POST, 2 = POST JSON, 3 = GET bitmap
	private int requestType = 0;

	private String json;
	List<NameValuePair> params = null;
	private CustomFriendBean customFriendBean;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public Model() {
	}

	public Model(TaskListener listenerClass, int taskId) {
		this.listener = listenerClass;
		this.taskId = taskId;
	}

	private TaskListener listener;

	public void setCallBackListener(TaskListener listenerClass) {
		this.listener = listenerClass;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The URL is always the first execute argument. The http* methods pass exactly one.
		String url = String.valueOf(params[0]);
		String response = null;
		// If requestType has none of the four values, response stays null and the parser receives
		// null.
		switch (requestType) {
		case 0:
			response = HttpUtils.executeHttpGet(url);
			break;
		case 1:
			response = HttpUtils.executeHttpPost(url, this.params);
			break;
		case 2:
			response = HttpUtils.executeHttpPostJson(url, json);
			break;
		case 3:
			// The bitmap is returned as is and never reaches parser.
			return HttpUtils.getBitmapFroUrlm(url);
		}
		return parser(taskId, response);
	}

	@Override
	protected void onPostExecute(Object result) {
		// When a friend bean is attached, it carries the result and is delivered in its place.
		if (customFriendBean != null) {
			customFriendBean.setResult(result);
			result = customFriendBean;
		}

		// A listener must be set, through the two-argument constructor or setCallBackListener,
		// before the task ends; this call is not null-checked.
		listener.taskListenerCallback(taskId, result);

		// Connectivity is checked only after the request has finished. If the device is offline at
		// that moment, a toast is shown as well.
		if(!NetworkUtils.isConnected(QuavodorApplication.getInstance()
				.getApplicationContext())) {
			Toast.makeText(
					QuavodorApplication.getInstance()
							.getApplicationContext(),
					"No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Subclasses turn response text into the delivered object; taskId lets one subclass serve
	 * several kinds of request.
	 */
	public abstract Object parser(int taskId, String response);

	public interface TaskListener {
		public void taskListenerCallback(int taskId, Object response);
	}

	public void httpGetBitmap(String url) {
		requestType = 3;
		setCallBackListener(listener);
		this.execute(url);
	}
	public void httpGet(String url) {
		requestType = 0;
		setCallBackListener(listener);
		this.execute(url);
	}

	public void httpPost(String url) {
		// A fresh empty list is used, so this POST sends no form fields.
		this.params = new ArrayList<NameValuePair>();
		requestType = 1;
		setCallBackListener(listener);
		this.execute(url);
	}

	public void httpPost(String url, List<NameValuePair> params) {
		this.params = params;
		requestType = 1;
		setCallBackListener(listener);
		this.execute(url);
	}

	public void httpPostJSON(String url, String params) {
		requestType = 2;
		json = params;
		setCallBackListener(listener);
		this.execute(url);
	}

}
