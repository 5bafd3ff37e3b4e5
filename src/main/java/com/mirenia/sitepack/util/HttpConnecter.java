/*
 * Sends POST requests through AsyncHttpClient to the HOST string resource plus a relative url, and
 * turns the JSON reply into callbacks. A reply whose "code" equals "200", ignoring case, goes to
 * onSuccess; any other code stores the reply's "message" in strMessage and calls onFailure.
 * onConnectFinish runs when the request ends. The Activity path can show a modal ProgressDialog
 * and shows an error dialog on network failure, while the Context path shows no dialog and uses a
 * Toast instead.
 */
package com.mirenia.sitepack.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnecter {

    /**
     * Created on the first progress call and reused by this instance, so its message and owning
     * activity come from that first call.
     */
    ProgressDialog pd;
    /**
     * Static, so all instances share it; it is set just before onFailure is called and holds the
     * message of the latest non-200 reply.
     */
    public static String strMessage = "";
    /**
     * Milliseconds passed to setTimeout, which gives 30 seconds.
     */
    int TIME_OUT = 30000;

    /**
     * progress를 생성하고 내용을 적어준뒤 사용하는 함수
     */
    public AsyncHttpClient httpConnectToProgress(Activity activity, String url, RequestParams params, String progressText, HttpConnecter.onHttpConnectStatusChager onHttpConnectStatusChager) {
        return httpConnect(activity, url, params, onHttpConnectStatusChager, true, progressText);
    }

    /**
     * Overloads are chosen statically, so an Activity held in a Context-typed variable is passed on
     * to the Activity path, which shows the progress dialog. Any other Context shows no progress
     * and a Toast instead of a dialog on failure.
     */
    public AsyncHttpClient httpConnectToProgress(Context context, String url, RequestParams params, String progressText, HttpConnecter.onHttpConnectStatusChager onHttpConnectStatusChager) {
        if (context instanceof Activity) {
            return httpConnect((Activity) context, url, params, onHttpConnectStatusChager, true, progressText);
        }
        return httpConnect(context, url, params, onHttpConnectStatusChager, true, progressText);
    }

    /**
     * progress를 생성하지 않는 함수
     */
    public AsyncHttpClient httpConnectToNormal(Activity activity, String url, RequestParams params, onHttpConnectStatusChager onHttpConnectStatusChager) {
        return httpConnect(activity, url, params, onHttpConnectStatusChager, false, null);
    }

    /**
     * Always takes the no-dialog path, even for an Activity, since it calls the Context overload
     * directly.
     */
    public AsyncHttpClient httpConnectToNormal(Context context, String url, RequestParams params, onHttpConnectStatusChager onHttpConnectStatusChager) {
        return httpConnect(context, url, params, onHttpConnectStatusChager, false, null);
    }

    private AsyncHttpClient httpConnect(final Activity activity, String url, RequestParams params, final onHttpConnectStatusChager onHttpConnectStatusChager, final Boolean isProgress, String progressText) {
        if (isProgress) {
            // Because setCancelable(false) stops the user from dismissing the dialog, it stays up
            // until onFinish dismisses it.
            if (pd == null) {
                pd = new ProgressDialog(activity);
                pd.setMessage(progressText);
                pd.setCancelable(false);
            }
            pd.show();
        }

        AsyncHttpClient client = new AsyncHttpClient();

        CustomLog.i("url  = > " + activity.getResources().getString(R.string.HOST) + url);
        if (params != null) {
            CustomLog.i("params = > " + params.toString());
        }

        client.setTimeout(TIME_OUT);
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                CustomLog.d(response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                CustomLog.i(response.toString());
                try {
                    // A reply without "code", or a non-200 reply without "message", throws
                    // JSONException, which is printed. In that case neither onSuccess nor
                    // onFailure fires, though onConnectFinish still runs from onFinish.
                    if ((response.getString("code").equalsIgnoreCase("200"))) {
                        CustomLog.e("connect Success");
                        if (onHttpConnectStatusChager != null)
                            onHttpConnectStatusChager.onSuccess(response);
                    } else {
                        CustomLog.e("connect Faile");
                        strMessage = response.getString("message");
                        if (onHttpConnectStatusChager != null) onHttpConnectStatusChager.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A network failure shows an error dialog but does not call the callback's
                // onFailure, so the caller sees only onConnectFinish.
                BasicDialog.popDialog(activity, "서버와 연결 할 수 없습니다.");
                e.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The callback runs before the dialog is dismissed.
                if (onHttpConnectStatusChager != null) onHttpConnectStatusChager.onConnectFinish();
                if (isProgress && pd != null) pd.dismiss();
            }

        };
        // With null params, the request is a POST with no body parameters.
        if (params != null) {
            client.post(activity.getResources().getString(R.string.HOST) + url, params, responseHandler);
        } else {
            client.post(activity.getResources().getString(R.string.HOST) + url, responseHandler);
        }
        return client;
    }

    private AsyncHttpClient httpConnect(final Context context, String url, RequestParams params, final onHttpConnectStatusChager onHttpConnectStatusChager, final Boolean isProgress, String progressText) {

        AsyncHttpClient client = new AsyncHttpClient();

        CustomLog.i("url  = > " + context.getResources().getString(R.string.HOST) + url);
        if (params != null) {
            CustomLog.i("params = > " + params.toString());
        }

        client.setTimeout(TIME_OUT);
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                CustomLog.i(response.toString());
                try {
                    if ((response.getString("code").equalsIgnoreCase("200"))) {
                        CustomLog.e("connect Success");
                        if (onHttpConnectStatusChager != null)
                            onHttpConnectStatusChager.onSuccess(response);
                    } else {
                        CustomLog.e("connect Faile");
                        strMessage = response.getString("message");
                        if (onHttpConnectStatusChager != null) onHttpConnectStatusChager.onFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Only a short Toast is shown here; as on the Activity path, onFailure is not
                // called for connection errors.
                Toast.makeText(context, "서버와 연결 할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (onHttpConnectStatusChager != null) onHttpConnectStatusChager.onConnectFinish();
                // This path never creates pd, but if this instance showed one earlier through the
                // Activity path, a progress call here dismisses it.
                if (isProgress && pd != null) pd.dismiss();
            }
        };
        if (params != null) {
            client.post(context.getResources().getString(R.string.HOST) + url, params, responseHandler);
        } else {
            client.post(context.getResources().getString(R.string.HOST) + url, responseHandler);
        }
        return client;
    }

    /**
     * For one JSON reply, either onSuccess or onFailure fires, never both, and onConnectFinish
     * follows.
     */
    public static interface onHttpConnectStatusChager {
        public abstract void onSuccess(JSONObject response);

        public abstract void onFailure();

        public abstract void onConnectFinish();
    }

}
