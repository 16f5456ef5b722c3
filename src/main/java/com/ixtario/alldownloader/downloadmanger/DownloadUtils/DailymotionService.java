/*
 * Resolves a Dailymotion page URL into a map from quality label to stream URL, plus the video
 * title, as an AsyncTask. onPreExecute filters the URL, shows the dialog and resets state.
 * doInBackground rewrites the URL into a JSON request, fetches it through getRemoteContent and
 * fills mVideosList and mVideoTitle. onPostExecute then passes those fields to the
 * CompleteListener on the UI thread, since the task's own result is Void.
 */
package com.ixtario.alldownloader.downloadmanger.DownloadUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible to get Dailymotion video
 */

public class DailymotionService extends AsyncTask<String, Void, Void> {


    private Context mContext;
    private CompleteListener mListener;
    private HashMap<String, String> mVideosList;

    private String mSelectedQuality = "";
    private String mUrl = "";
    private String mVideoTitle = "";
    private ProgressDialog mProgressDialog;
    /**
     * When true, no progress dialog is shown and onSuccess is called even if no stream was found.
     */
    private boolean mJustChecking;

    public interface CompleteListener {
        void onSuccess(HashMap<String, String> urls, String videoTitle);

        void onFailure();
    }

    public DailymotionService(Context context, String url, boolean justChecking,
                              DailymotionService.CompleteListener listener) {
        this.mContext = context;
        this.mUrl = url;
        this.mJustChecking = justChecking;
        this.mListener = listener;
        initProgressDialog();
        mVideosList = new HashMap<>();
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Fetching video...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {

        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a URL without
        // "video" gets neither listener callback.
        if (!mUrl.contains("video")) {
            cancel(true);
        } else {

            if (!mJustChecking) {
                mProgressDialog.show();
            }

            mVideosList.clear();
            mSelectedQuality = "";
            super.onPreExecute();
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        // The strings passed to execute are ignored; mUrl is the only input.
        if (mUrl.contains("playlist") && mUrl.contains("?")) {
            // Playlist links get their query string cut off.
            mUrl = mUrl.substring(0, mUrl.indexOf("?"));
        }
        // If no "/" follows the "//" of the scheme, indexOf gives -1 and the splice lands at index
        // 0.
        StringBuilder urlBuilder = new StringBuilder(mUrl);

        // Splices "/json/" in just after the "/" that ends the site's base, before the path.
        urlBuilder.insert(mUrl.indexOf("/", mUrl.indexOf("//") + 2) + 1, "/json/");
        urlBuilder.append("?fields=title,stream_h264_url,stream_h264_ld_url,stream_h264_hq_url,stream_h264_hd_url,stream_h264_hd1080_url");
        String videosUrl = new String(urlBuilder);

        String jsonResponse =  getRemoteContent(videosUrl);

        // getRemoteContent returns the request URL itself on failure, so this test still passes
        // then; parsing that URL throws JSONException and the map stays empty.
        if (jsonResponse != null && !jsonResponse.isEmpty()) {
            try {
                JSONObject jObj = new JSONObject(jsonResponse);
                // Each stream is stored only when present and not JSON null, under a fixed label:
                // ld as 240p, the plain field as 380p, hq as 480p, hd as 720p and hd1080 as 1080p.
                if (!jObj.isNull("stream_h264_ld_url"))
                    mVideosList.put("240p", jObj.getString("stream_h264_ld_url"));
                if (!jObj.isNull("stream_h264_url"))
                    mVideosList.put("380p", jObj.getString("stream_h264_url"));
                if (!jObj.isNull("stream_h264_hq_url"))
                    mVideosList.put("480p", jObj.getString("stream_h264_hq_url"));
                if (!jObj.isNull("stream_h264_hd_url"))
                    mVideosList.put("720p", jObj.getString("stream_h264_hd_url"));
                if (!jObj.isNull("stream_h264_hd1080_url"))
                    mVideosList.put("1080p", jObj.getString("stream_h264_hd1080_url"));

                // Read after the streams, so a missing title throws with the map already filled;
                // the entries stay and the title keeps its empty default.
                mVideoTitle = jObj.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("videourl","null");
        }
        return null;
    }

    private String getRemoteContent(String videosUrl) {
        // falls back to the request url if the request fails
        String jsonResponse = videosUrl;

        try{
            HttpGet httpGet = new HttpGet(videosUrl);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            jsonResponse = EntityUtils.toString(httpEntity,"UTF-8");
            defaultHttpClient.getConnectionManager().shutdown();
        } catch (IOException e) {
            Log.d("videourl", ""+e );
        }catch (RuntimeException e){
            Log.d("videourl", ""+e );
        }

        Log.d("videourl", ""+jsonResponse );
        return jsonResponse;
    }

    @Override
    protected void onPostExecute(Void result) {
        onFetchFinished(result);
    }

    /**
     * The dialog is dismissed before the listener runs. In checking mode onSuccess fires even with
     * an empty map and title; otherwise an empty map means onFailure.
     */
    protected void onFetchFinished(Void result) {
        super.onPostExecute(result);
        dismissDialog();

        if (mJustChecking) {
            mListener.onSuccess(mVideosList, mVideoTitle);
        } else {
            if (mVideosList != null && mVideosList.size() > 0) {
                mListener.onSuccess(mVideosList, mVideoTitle);
            } else {
                mListener.onFailure();
            }
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
