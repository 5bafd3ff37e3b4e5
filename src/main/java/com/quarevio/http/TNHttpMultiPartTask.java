/*
 * Sends request objects to the server on a background thread behind a modal progress dialog.
 * onPreExecute shows the dialog. doInBackground posts the resources one after another, stops at
 * the first failure and records its code in mErrorCode. onPostExecute, back on the UI thread,
 * dismisses the dialog and reports. setOnHttpResultListener must be called before execute, because
 * onPostExecute calls the listener without a check. The collected debug text is delivered before
 * the success or failure call.
 */
package com.quarevio.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quarevio.http.resource.BaseHttpResource;
import com.quarevio.http.resource.ResourceError;
import com.quarevio.http.resource.ResourceList;
import com.quarevio.http.utils.HttpProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;

/**
 * Posts each request as multipart/form-data to HttpInfo.HTTP_HOST + its ResourceList path and
 * stores the JSON reply in it. The listener is called on the UI thread: success with the requests
 * (callers check the reply's "code" themselves), or failure with a ResourceError code.
 */
public class TNHttpMultiPartTask extends AsyncTask<BaseHttpResource, Void, BaseHttpResource[]> {

	private Context mContext;
	private Dialog mDialog;
	private onHttpNetResultListener mListener;
	/**
	 * This field is written only in doInBackground and read in onPostExecute; AsyncTask makes the
	 * background writes visible there. It stays SUCCESS unless a post fails.
	 */
	private int mErrorCode = ResourceError.SUCCESS;
	private StringBuilder mDebugMsg = new StringBuilder();

	public TNHttpMultiPartTask(Context c) {
		mContext = c;
	}

	public void setOnHttpResultListener(onHttpNetResultListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mDialog = new HttpProgressDialog(mContext);
		mDialog.show();
		super.onPreExecute();
	}

	@Override
	protected BaseHttpResource[] doInBackground(BaseHttpResource... resources) {
		for (BaseHttpResource res : resources) {
			// The path is looked up by the resource's simple class name, so each request class
			// needs its own entry in ResourceList.API_MAP.
			String url = HttpInfo.HTTP_HOST + ResourceList.API_MAP.get(res.getClass().getSimpleName());
			try {
				String reply = post(url, res);
				if (reply == null) {
					mErrorCode = ResourceError.ERROR_INVALID;
					// After a failure the remaining resources are not sent and keep a null
					// getParseData, while earlier ones keep their parsed replies. The listener
					// still receives only the failure.
					break;
				}
				res.parseData(reply);
			} catch (IOException e) {
				// no connection, time-out, broken stream
				e.printStackTrace();
				mErrorCode = ResourceError.ERR_NOT_CONNECTED;
				debugLog(url + " : " + e);
				break;
			} catch (JSONException e) {
				// the reply is not a JSON object
				e.printStackTrace();
				mErrorCode = ResourceError.ERROR_INVALID;
				debugLog(url + " : " + e);
				break;
			}
		}
		return resources;
	}

	/**
	 * Returns the reply text, or null when the HTTP status is not 200.
	 */
	private String post(String url, BaseHttpResource res) throws IOException {
		// The boundary is a random UUID with its dashes removed, placed after four dashes. It must
		// not occur in the field values or file bytes, and a random value makes that unlikely.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(HttpInfo.POST);
			conn.setConnectTimeout(HttpInfo.TIME_OUT);
			conn.setReadTimeout(HttpInfo.TIME_OUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("User-Agent", HttpInfo.Header.USER_AGENT);
			conn.setRequestProperty("Accept-Language", HttpInfo.Header.USER_ACCEPT_LANGUAGE);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			try {
				res.writeMultipart(out, boundary, HttpInfo.UTF8);
			} finally {
				// Closing the output ends the body before getResponseCode waits for the reply.
				out.close();
			}

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				debugLog(url + " : HTTP " + status);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Decoding once, after all bytes are collected, keeps multi-byte characters whole even
			// when they straddle two 8192-byte reads.
			String body = reply.toString(HttpInfo.UTF8);
			debugLog(url + " : " + body);
			return body;
		} finally {
			conn.disconnect();
		}
	}

	private void debugLog(String msg) {
		mDebugMsg.append(msg).append('\n');
	}

	@Override
	protected void onPostExecute(BaseHttpResource[] result) {
		super.onPostExecute(result);
		mDialog.dismiss();

		mListener.onHttpDebugEvent(mDebugMsg.toString());
		if (mErrorCode == ResourceError.SUCCESS) {
			mListener.onHttpNetSuccessEvent(result);
		} else {
			mListener.onHttpNetFailEvent(mErrorCode, ResourceError.getErrorMsg(mErrorCode));
		}
	}

	/**
	 * Called on the UI thread when the task ends.
	 */
	public interface onHttpNetResultListener {
		void onHttpNetSuccessEvent(BaseHttpResource[] resources);

		void onHttpNetFailEvent(int errorCode, String errorMsg);

		void onHttpDebugEvent(String debug_msg);
	}
}
