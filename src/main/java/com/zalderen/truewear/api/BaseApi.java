/*
 * Sends the app's HTTP requests through one static AsyncHttpClient and routes each response back
 * to the page that asked for it. Every send method lazily creates the shared client, may pick a
 * cookie store, and sets authorization and language headers from the stored token along with
 * 30-second timeouts. It then posts or gets against ServerConfig.apiUrl plus the relative path.
 * The client and its headers are static, so settings applied for one request stay in place for
 * later requests from any instance. Each handler can show a loading dialog for the request's
 * lifetime and passes the body text to handleEvent with the caller's request code; most map
 * failures to event 10001 and body-handling errors to 10002.
 */
package com.zalderen.truewear.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.dialog.LoadingDialog;
import com.zalderen.truewear.dialog.PromptDialog;
import com.zalderen.truewear.helper.CookieStore;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.SessionExpiredDialog;
import com.zalderen.truewear.helper.ToastUtils;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;

public abstract class BaseApi {

	/**
	 * Holds the runtime class name, so log lines from an ApiClient carry ApiClient's name, not
	 * BaseApi's.
	 */
	private String tag = getClass().getName();
	/**
	 * HTTP客户端
	 */
	public static AsyncHttpClient httpClient = null;
	/**
	 * loading弹出层
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 系统Cookie
	 */
	private PersistentCookieStore cookieStore = null;

	/**
	 * Same lookup as in ApiClient, plus a debug log; the value is sent as the "language" header.
	 */
	private String getLanguage() {
		String language = SApplication.appContext.getResources()
				.getConfiguration().locale.getLanguage();
		Logger.debug(" >>> >>> local language: " + language);
		return language;
	}

	/**
	 * Plain concatenation with no separator added, e.g. buildUrl("login") yields
	 * ServerConfig.apiUrl followed directly by "login".
	 */
	public static String buildUrl(String url) {
		return ServerConfig.apiUrl + url;
	}

	/**
	 * These static helpers use httpClient without a null check; the request methods below create
	 * the client before calling them.
	 */
	public static void postJson(Context context, String url,
			ByteArrayEntity byteArray, JsonHttpResponseHandler responseHandler) {
		Log.d("BaseAPI", "url is: " + buildUrl(url));
		httpClient.post(context, buildUrl(url), byteArray, "application/json",
				responseHandler);
	}

	public static void postString(Context context, String url, StringEntity str,
			AsyncHttpResponseHandler responseHandler) {
		httpClient.post(context, buildUrl(url), str, "application/json", responseHandler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		httpClient.get(buildUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		httpClient.post(buildUrl(url), params, responseHandler);
	}

	/**
	 * 处理http响应错误公共方法
	 * 
	 * @param activity
	 *            请求发起的页面
	 * @param statusCode
	 *            http状态码
	 * @param error
	 *            异常信息
	 */
	public void handleHttpError(final Activity activity, int statusCode, Throwable error) {

		// The log tag is the subclass name taken from the tag field.
		Log.i(tag, "return code is: " + statusCode);

		// A code with no case of its own, e.g. 403, falls to the default branch, which shows T0162
		// through the application context instead of the activity.
		switch (statusCode) {
		case 401:
			// 清除登录状态
			PreferenceUtils.putPreference(activity, "isLogin", false);
			// token已失效
			Logger.debug("从服务器获取超时信息");
			// The prompt is built on the calling activity and handed with it to
			// SessionExpiredDialog, whose instance is not kept here.
			final PromptDialog dialog = new PromptDialog(activity,
					R.style.dialog_style);
			new SessionExpiredDialog(activity, dialog);

			break;
		case 404:
			ToastUtils.showToast(activity, activity.getResources().getString(
					R.string.T0162));
			break;
		case 500:
			ToastUtils.showToast(activity, activity.getResources().getString(
					R.string.T0240));
			break;
		case 504:
			ToastUtils.showToast(activity, activity.getResources().getString(
					R.string.T0162));
			break;
		default:
			ToastUtils.showToastWithAppContext(ResourceUtils
					.getString(R.string.T0162));
			break;
		}

	}

	/**
	 * 请求接口提交单个对象的json格式数据方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param url
	 *            请求url路径
	 * @param byteArray
	 *            数据对象
	 * @param showLoading
	 *            是否显示loading弹出层
	 * @param activity
	 *            请求发起的页面
	 * @param requestCode
	 *            请求码
	 */
	protected void requestJson(final Context context, final String url,
			ByteArrayEntity byteArray, final boolean showLoading,
			final BaseActivity activity, final int requestCode) {
		// Created on first use and then shared by every BaseApi instance and every later request.
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}
		// //cookie占位
		if (this.cookieStore == null) {
			// The persistent store is created once per BaseApi instance from the activity and then
			// reused. Setting it on the static client each call puts it back after another method
			// installed a different store.
			this.cookieStore = new PersistentCookieStore(activity);
		}
		httpClient.setCookieStore(this.cookieStore);

		// The token is read through the passed context here, while the other senders read it
		// through the application context.
		String token = (String) PreferenceUtils.getPreference(context,
				"token", "");
		// The authorization and language headers are sent only when a token is stored. An empty
		// token means neither is added, and a header left by an earlier token is dropped.
		if (!token.equals("")) {
			httpClient.addHeader("authorization", token);
			httpClient.addHeader("language", getLanguage());
		} else {
			httpClient.removeHeader("authorization");
		}

		// Both limits are 30,000 ms (30 seconds) and are reapplied on every call because the
		// client is shared.
		httpClient.setTimeout(30000);
		httpClient.setConnectTimeout(30000);

		// The handler's callbacks run in the order onStart, then onSuccess or onFailure, then
		// onFinish, which is why the dialog opens in onStart and closes in onFinish.
		postJson(context, url, byteArray, new JsonHttpResponseHandler() {
			private LoadingDialog loadingDialog; // this request's own, not shared with another
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// The failure is logged and the activity receives event 10001; this path does not
				// call handleHttpError, so no status-specific prompt is shown.
				Log.d("Failed: ", "" + statusCode);
				Log.d("Error : ", "" + throwable);
				// 网络错误
				activity.handleEvent(10001);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// The parsed JSON is serialized back to text for the page. Because handleEvent
					// runs inside the try, an exception thrown by the page's own handling is also
					// reported as event 10002.
					String text = response.toString();
					activity.handleEvent(requestCode, text);
				} catch (Exception e) {
					// 数据转换错误
					activity.handleEvent(10002);
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				// Any exception while creating or showing the dialog is swallowed and leaves
				// loadingDialog null, so the request carries on without it.
				if (showLoading) {
					try {
						loadingDialog = LoadingDialog.createDialog(activity);
						loadingDialog.show();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFinish() {
				if (showLoading) {
					try {
						// This null check covers the case where showLoading is true but the dialog
						// could not be created in onStart.
						if (loadingDialog != null) {
							loadingDialog.cancel();
							// Clearing the field after cancel means a second onFinish call does
							// nothing.
							loadingDialog = null;
						}
					} catch (Exception e) {

					}
				}
			}
		});

	}

	protected void requestJson(final BaseFragment fragment, final String url,
			ByteArrayEntity byteArray, final boolean showLoading,
			final int requestCode) {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}
		// //cookie占位
		if (this.cookieStore == null) {
			// For fragments the cookie store is built from the hosting activity, while the token
			// lookup and the post use the application context.
			this.cookieStore = new PersistentCookieStore(fragment.getActivity());
		}
		httpClient.setCookieStore(this.cookieStore);

		String token = (String) PreferenceUtils.getPreference(SApplication
				.appContext, "token", "");
		if (!token.equals("")) {
			httpClient.addHeader("authorization", token);
			httpClient.addHeader("language", getLanguage());
		} else {
			httpClient.removeHeader("authorization");
		}

		httpClient.setTimeout(30000);
		httpClient.setConnectTimeout(30000);

		// This handler overrides no failure callback, so the fragment gets no handleEvent call
		// when the request fails.
		postJson(SApplication.appContext, url, byteArray, new JsonHttpResponseHandler() {
			private LoadingDialog loadingDialog; // this request's own, not shared with another
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String text = response.toString();
					fragment.handleEvent(requestCode, text);
				} catch (Exception e) {
					fragment.handleEvent(10002);
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				if (showLoading) {
					try {
						// If the fragment is detached, getActivity() can return null. Any
						// resulting exception is swallowed here, and onFinish then skips the
						// cancel.
						loadingDialog = LoadingDialog.createDialog(fragment.getActivity());
						loadingDialog.show();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFinish() {
				if (showLoading) {
					try {
						if (loadingDialog != null) {
							loadingDialog.cancel();
							loadingDialog = null;
						}
					} catch (Exception e) {

					}
				}
			}
		});

	}

	/**
	 * 请求接口提交单个对象的form格式数据方法
	 * 
	 * @param url
	 *            请求url路径
	 * @param params
	 *            请求参数
	 * @param method
	 *            请求方式
	 * @param showLoading
	 *            是否显示loading弹出层
	 * @param activity
	 *            请求发起的页面
	 * @param requestCode
	 *            请求码
	 */
	protected void request(final String url, final RequestParams params,
			String method, final boolean showLoading,
			final BaseActivity activity, final int requestCode) {

		// The form sender follows the same lazy-client, cookie and token steps as requestJson
		// before choosing POST or GET.
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}

		// //cookie占位
		if (this.cookieStore == null) {
			this.cookieStore = new PersistentCookieStore(activity);
		}
		httpClient.setCookieStore(this.cookieStore);

		String token = (String) PreferenceUtils.getPreference(SApplication
				.appContext, "token", "");
		if (!token.equals("")) {
			httpClient.addHeader("authorization", token);
			httpClient.addHeader("language", getLanguage());
		} else {
			httpClient.removeHeader("authorization");
		}

		httpClient.setTimeout(30000);
		httpClient.setConnectTimeout(30000);

		// 客户端标识
		httpClient.addHeader("user-agent", "android");
		// The user-agent and client-type headers stay on the static client after this call, so
		// later requestJson calls send them too.
		httpClient.addHeader("client-type", SApplication.getInstance()
				.getPackageName());
		Log.d(tag, "getPackageName is: "
				+ SApplication.getInstance().getPackageName());

		// The match is exact and case-sensitive: "POST" posts the form, while any other value,
		// including "post", sends the params as a GET query.
		if (method.equals("POST")) {
			post(url, params, new AsyncHttpResponseHandler() {
				private LoadingDialog loadingDialog; // this request's own, not shared with another
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// The body bytes are decoded with the platform default charset.
						String text = new String(responseBody);
						activity.handleEvent(requestCode, text);
					} catch (Exception e) {
						activity.handleEvent(10002);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Logger.debug(url + "=url---------------------Throwable="
							+ error.toString());
					// The status-specific prompt or toast is shown first, and then the activity
					// receives event 10001.
					handleHttpError(activity, statusCode, error);
					activity.handleEvent(10001);
				}

				@Override
				public void onStart() {
					if (showLoading) {
						try {
							loadingDialog = LoadingDialog.createDialog(activity);
							loadingDialog.show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFinish() {
					if (showLoading) {
						try {
							if (loadingDialog != null) {
								loadingDialog.cancel();
								loadingDialog = null;
							}
						} catch (Exception e) {

						}
					}
				}
			});

		} else {
			get(url, params, new AsyncHttpResponseHandler() {
				private LoadingDialog loadingDialog; // this request's own, not shared with another
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String text = new String(responseBody);
						activity.handleEvent(requestCode, text);
					} catch (Exception e) {
						activity.handleEvent(10002);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Logger.debug(url + "=url---------------------Throwable="
							+ error.toString());
					handleHttpError(activity, statusCode, error);
					activity.handleEvent(10001);

				}

				@Override
				public void onStart() {
					if (showLoading) {
						try {
							loadingDialog = LoadingDialog.createDialog(activity);
							loadingDialog.show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFinish() {
					if (showLoading) {
						try {
							if (loadingDialog != null) {
								loadingDialog.cancel();
								loadingDialog = null;
							}
						} catch (Exception e) {

						}
					}
				}
			});
		}
	}

	/**
	 * 请求接口提交单个对象的form格式数据方法
	 * 
	 * @param url
	 *            请求url路径
	 * @param params
	 *            请求参数
	 * @param method
	 *            请求方式
	 * @param showLoading
	 *            是否显示loading弹出层
	 * @param fragment
	 *            请求发起的页面
	 * @param requestCode
	 *            请求码
	 */
	protected void request(final String url, final RequestParams params,
			String method, final boolean showLoading, final BaseFragment fragment,
			final int requestCode) {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}

		// Only the exact url "login" uses this instance's persistent store. Every other url gets a
		// fresh BasicCookieStore filled from CookieStore's cookies, and if that list is null the
		// client keeps whatever store the previous call set.
		if ("login".equals(url)) {
			// cookie占位
			if (this.cookieStore == null) {
				this.cookieStore = new PersistentCookieStore(fragment.getActivity());
			}
			httpClient.setCookieStore(this.cookieStore);
		} else {
			if (CookieStore.getCookies() != null) {
				BasicCookieStore cookieStore = new BasicCookieStore();
				// The helper's cookie list is copied into a new array each time, so later changes
				// to the list do not affect this request's store.
				cookieStore.addCookies(CookieStore.getCookies().toArray(
						new Cookie[CookieStore.getCookies().size()]));
				httpClient.setCookieStore(cookieStore);
			}
		}

		String token = (String) PreferenceUtils.getPreference(SApplication
				.appContext, "token", "");
		if (!token.equals("")) {
			httpClient.addHeader("authorization", token);
			httpClient.addHeader("language", getLanguage());
		} else {
			httpClient.removeHeader("authorization");
		}

		httpClient.setTimeout(30000);
		httpClient.setConnectTimeout(30000);

		// 客户端标识
		httpClient.addHeader("user-agent", "android");
		httpClient.addHeader("client-type", SApplication.getInstance()
				.getPackageName());

		if (method.equals("POST")) {
			post(url, params, new AsyncHttpResponseHandler() {
				private LoadingDialog loadingDialog; // this request's own, not shared with another
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String text = new String(responseBody);
						fragment.handleEvent(requestCode, text);
					} catch (Exception e) {
						fragment.handleEvent(10002);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// responseBody can be null, for example when no response was received, so it
					// is logged only when present.
					if (responseBody != null) {
						Logger.debug(statusCode + "---------------------------" + new String(responseBody));
					}
					Logger.debug(url + "=url---------------------Throwable="
							+ error.toString());
					// handleHttpError needs an Activity, so the prompt is skipped when the
					// fragment is no longer attached, but the fragment still receives 10001.
					if (fragment != null) {
						if (fragment.getActivity() != null) {
							handleHttpError(fragment.getActivity(), statusCode,
									error);
						}
						fragment.handleEvent(10001);
					}
				}

				@Override
				public void onStart() {
					if (showLoading) {
						try {
							loadingDialog = LoadingDialog.createDialog(fragment.getActivity());
							loadingDialog.show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFinish() {
					if (showLoading) {
						try {
							if (loadingDialog != null) {
								loadingDialog.cancel();
								loadingDialog = null;
							}
						} catch (Exception e) {

						}
					}
				}
			});

		} else {
			get(url, params, new AsyncHttpResponseHandler() {
				private LoadingDialog loadingDialog; // this request's own, not shared with another
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String text = new String(responseBody);
						fragment.handleEvent(requestCode, text);
					} catch (Exception e) {
						fragment.handleEvent(10002);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					// Unlike the POST branch, this branch dereferences fragment without a null
					// check and does not log the response body.
					if (fragment.getActivity() != null) {
						handleHttpError(fragment.getActivity(), statusCode, error);
					}
					fragment.handleEvent(10001);
				}

				@Override
				public void onStart() {
					if (showLoading) {
						try {
							loadingDialog = LoadingDialog.createDialog(fragment.getActivity());
							loadingDialog.show();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFinish() {
					if (showLoading) {
						try {
							if (loadingDialog != null) {
								loadingDialog.cancel();
								loadingDialog = null;
							}
						} catch (Exception e) {

						}
					}
				}
			});
		}
	}

	/**
	 * 请求接口提交单个对象的json格式数据方法
	 * 
	 * @param url
	 *            请求url路径
	 * @param str
	 *            数据对象
	 * @param showLoading
	 *            是否显示loading弹出层
	 * @param activity
	 *            请求发起的页面
	 * @param requestCode
	 *            请求码
	 */
	protected void requestJsonString(final String url, StringEntity str,
			final boolean showLoading, final BaseActivity activity,
			final int requestCode) {
		// The JSON-string sender takes cookies only from the CookieStore helper and never installs
		// this instance's persistent store.
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}

		if (CookieStore.getCookies() != null) {
			BasicCookieStore cookieStore = new BasicCookieStore();
			cookieStore.addCookies(CookieStore.getCookies().toArray(
					new Cookie[CookieStore.getCookies().size()]));
			httpClient.setCookieStore(cookieStore);
		}
		String token = (String) PreferenceUtils.getPreference(SApplication
				.appContext, "token", "");
		if (!token.equals("")) {
			httpClient.addHeader("authorization", token);
			httpClient.addHeader("language", getLanguage());
		} else {
			httpClient.removeHeader("authorization");
		}

		// 客户端标识
		httpClient.addHeader("user-agent", "android");
		httpClient.addHeader("client-type", SApplication.getInstance()
				.getPackageName());

		httpClient.setTimeout(30000);
		httpClient.setConnectTimeout(30000);

		// The activity doubles as the Context for the post and as the receiver of result events.
		postString(activity, url, str, new AsyncHttpResponseHandler() {
			private LoadingDialog loadingDialog; // this request's own, not shared with another
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String text = new String(response);
					activity.handleEvent(requestCode, text);
				} catch (Exception e) {
					activity.handleEvent(10002);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable e) {
				// The prompt comes first, then event 10001, and then e.getMessage() and
				// e.toString() are logged.
				handleHttpError(activity, statusCode, e);
				activity.handleEvent(10001);
				Log.i("e",e.getMessage());
				Logger.debug(url + "=url---------------------Throwable="+e.toString());
			}

			@Override
			public void onStart() {
				if (showLoading) {
					try {
						loadingDialog = LoadingDialog.createDialog(activity);
						loadingDialog.show();
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFinish() {
				if (showLoading) {
					try {
						if (loadingDialog != null) {
							loadingDialog.cancel();
							loadingDialog = null;
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}
}
