/*
 * Wraps BaseApi's senders with builders that turn caller data into request bodies for screens
 * built on BaseActivity or BaseFragment. Each public method adds the device locale's language
 * code. For JSON bodies it is appended to the URL as a "language" query parameter, and for form
 * bodies it is sent as a "language" form field. JSON bodies come from a Gson-serialized object or
 * from Bean key/value pairs, and form bodies from Bean pairs plus optional files. Results come
 * back later through the caller's handleEvent, keyed by the request code.
 */
package com.zalderen.truewear.api;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.entity.Bean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient extends BaseApi {

	/**
	 * Returns the language code of the application's current configured locale, for example "en"
	 * for an English locale.
	 */
	private String getLanguage() {
		String language = SApplication.appContext.getResources()
				.getConfiguration().locale.getLanguage();
		return language;
	}

	public void postJsonObject(BaseActivity activity, Object obj, Gson gson,
			String url, boolean showLoading, int requestCode) {

		// Example: "user/profile" with an English locale becomes "user/profile?language=en", and
		// BaseApi later prefixes the server base URL. A "?" is always appended, so the url passed
		// in is expected to carry no query string of its own.
		url = url + "?language=" + getLanguage();

		JSONObject jo = null;
		try {
			// The Gson output is parsed into a JSONObject and serialized again, so the body sent
			// is the object's JSON as UTF-8 bytes labelled application/json.
			String text = gson.toJson(obj);
			jo = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ByteArrayEntity byteArray = null;
		try {
			byteArray = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
			byteArray.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The activity serves both as the Context for the post and as the page that receives the
		// result events.
		requestJson(activity, url, byteArray, showLoading, activity, requestCode);
	}

	public void postBeanMap(BaseActivity activity, List<Bean> list, String url,
			int requestCode) {

		url = url + "?language=" + getLanguage();

		try {
			JSONObject jo = new JSONObject();
			for (int i = 0; i < list.size(); i++) {
				// Each Bean becomes one top-level JSON property, and a later Bean with the same
				// key replaces the earlier value in the JSONObject.
				jo.put(list.get(i).getKey(), list.get(i).getValues());
			}
			// Any exception while building or sending is printed and swallowed, so the caller then
			// gets no handleEvent call for this request.
			StringEntity se = new StringEntity(jo.toString(), "UTF-8");
			// This path always shows the loading dialog, since there is no showLoading parameter.
			requestJsonString(url, se, true, activity, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postBeanForm(BaseActivity activity, List<Bean> list,
			String url, boolean showLoading, int requestCode) {

		RequestParams params = new RequestParams();
		params.put("language", getLanguage());
		for (int i = 0; i < list.size(); i++) {
			params.put(list.get(i).getKey(), list.get(i).getValues());
		}
		request(url, params, "POST", showLoading, activity, requestCode);
	}

	public void postBeanFiles(BaseActivity activity, List<Bean> list,
			List<Bean> files, String url, boolean showLoading, int requestCode) {

		RequestParams params = new RequestParams();
		params.put("language", getLanguage());
		for (int i = 0; i < list.size(); i++) {
			params.put(list.get(i).getKey(), list.get(i).getValues());
		}

		for (int i = 0; i < files.size(); i++) {
			try {
				File file = files.get(i).getFile();
				// Each file is sent as a multipart part keyed by its own file name. A file that
				// cannot be found is skipped with a printed stack trace, and the remaining files
				// are still sent.
				params.put(file.getName(), file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		request(url, params, "POST", showLoading, activity, requestCode);
	}

	public void postJsonObject(BaseFragment fragment, Object obj, Gson gson,
			String url, boolean showLoading, int requestCode) {

		url = url + "?language=" + getLanguage();

		JSONObject jo = null;
		try {
			String text = gson.toJson(obj);
			jo = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ByteArrayEntity byteArray = null;
		try {
			byteArray = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
			byteArray.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The fragment variant passes no Context, and BaseApi uses the application context for the
		// token lookup and the post.
		requestJson(fragment, url, byteArray, showLoading, requestCode);
	}

	public void postBeanForm(BaseFragment fragment, List<Bean> list,
			String url, boolean showLoading, int requestCode) {

		RequestParams params = new RequestParams();
		params.put("language", getLanguage());
		for (int i = 0; i < list.size(); i++) {
			params.put(list.get(i).getKey(), list.get(i).getValues());
		}
		request(url, params, "POST", showLoading, fragment, requestCode);
	}

}
