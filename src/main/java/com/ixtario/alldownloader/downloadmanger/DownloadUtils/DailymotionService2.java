/*
 * Resolves a Dailymotion video into a map from quality label to stream URL, plus its title, as an
 * AsyncTask. onPreExecute checks mUrl, shows the dialog and resets state. doInBackground downloads
 * metadata JSON from the URL given to execute and hands it to parseJson, which fills mVideosList
 * and mVideoTitle. onPostExecute reports those shared fields to the CompleteListener on the UI
 * thread.
 */
package com.ixtario.alldownloader.downloadmanger.DownloadUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtario.alldownloader.downloadmanger.model.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible to get Dailymotion video
 */

public class DailymotionService2 extends AsyncTask<String, Void, String> {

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

    public DailymotionService2(Context context, String url, boolean justChecking,
                               DailymotionService2.CompleteListener listener) {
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

        // mUrl is read only here; the request uses the execute argument instead. A cancelled task
        // skips onPostExecute, so neither listener callback fires.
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
    protected String doInBackground(String... apiUrl) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        StringBuffer buffer = null;

        try {
            // create the HttpURLConnection
            URL url = new URL(apiUrl[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so "\n" is put back; the JSON parser ignores the
                // extra whitespace.
                buffer.append(line + "\n");
                Log.d("Response: ", "> " + line);
            }
            parseJson(buffer.toString());
            // The result is always null. Outcomes are reported only through mVideosList and
            // mVideoTitle, which parseJson sets.
            return null;
        } catch (IOException e) {
            // After a read or parse error control falls through to the final return; any entries
            // parseJson stored before failing remain in mVideosList.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success too, so the connection and reader are released only after parsing
            // has finished.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("videourl", "null");
        return null;
    }

    // this is the part that parses the Json data
    public void parseJson(String jsonData) throws JSONException {

        // Expects an object holding a "qualities" object whose keys are heights and whose values
        // are arrays; a missing "qualities" or "title" throws JSONException to the caller.
        String type = "", url ="";

        JSONObject obj = new JSONObject(jsonData);
        ArrayList<Video> videos = new ArrayList<>();
        JSONArray names = obj.getJSONObject("qualities").names();

        for(int i=0;i<names.length();i++) {
            // Only the entry at index 1 of each quality array is used, so arrays with fewer than
            // two entries are skipped.
            if (obj.getJSONObject("qualities").getJSONArray(names.get(i).toString()).length() > 1) {

                Object type_url = obj.getJSONObject("qualities").getJSONArray(names.get(i).toString()).get(1);

                // Turning the entry into text and parsing it again accepts either a JSONObject or
                // a string containing one.
                JSONObject u = new JSONObject(type_url.toString());

                type = u.getString("type");
                url = u.getString("url");

                videos.add(new Video(type, url));

                // Example: qualities {"720":[x,{"type":"video/mp4","url":"U"}]} stores "720p" ->
                // "U". Keys other than 144, 240, 380, 480, 720 and 1080 add nothing to the map.
                if (names.get(i).toString().equals("144")) {
                    mVideosList.put("144p", url);
                } else if (names.get(i).toString().equals("240")) {
                    mVideosList.put("240p", url);
                } else if (names.get(i).toString().equals("380")) {
                    mVideosList.put("380p", url);
                } else if (names.get(i).toString().equals("480")) {
                    mVideosList.put("480p", url);
                } else if (names.get(i).toString().equals("720")) {
                    mVideosList.put("720p", url);
                } else if (names.get(i).toString().equals("1080")) {
                    mVideosList.put("1080p", url);
                }
            }
        }

        // The title is read last, so a missing title throws with the map already filled; the
        // entries stay and the title keeps its empty default.
        mVideoTitle = obj.getString("title");
    }

    @Override
    protected void onPostExecute(String s) {
        onFetchFinished(s);
    }

    /**
     * The dialog is dismissed before the listener runs. In checking mode onSuccess fires even with
     * an empty map and title; otherwise an empty map means onFailure.
     */
    protected void onFetchFinished(String result) {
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
