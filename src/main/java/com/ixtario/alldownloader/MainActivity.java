package com.ixtario.alldownloader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtario.alldownloader.downloadmanger.DownloadUtils.DailymotionService;
import com.ixtario.alldownloader.downloadmanger.DownloadUtils.DailymotionService2;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks either service for the download links of the typed video link
 */

public class MainActivity extends Activity implements DailymotionService.CompleteListener,
        DailymotionService2.CompleteListener {

    private EditText mVideoLink;
    private CheckBox mJustChecking;
    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mVideoLink = findViewById(R.id.video_link);
        mJustChecking = findViewById(R.id.just_checking);
        mResult = findViewById(R.id.result);

        findViewById(R.id.fetch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DailymotionService(MainActivity.this, getLink(), mJustChecking.isChecked(),
                        MainActivity.this).execute();
            }
        });
        findViewById(R.id.fetch_from_player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // this task reads the player metadata address from its execute argument
                String link = getLink();
                new DailymotionService2(MainActivity.this, link, mJustChecking.isChecked(),
                        MainActivity.this).execute(link);
            }
        });
    }

    private String getLink() {
        return mVideoLink.getText().toString();
    }

    @Override
    public void onSuccess(HashMap<String, String> urls, String videoTitle) {
        // in checking mode the services report success with an empty map too
        if (urls.isEmpty()) {
            onFailure();
            return;
        }
        StringBuilder text = new StringBuilder(videoTitle);
        for (Map.Entry<String, String> url : urls.entrySet()) {
            text.append('\n').append(url.getKey()).append(": ").append(url.getValue());
        }
        mResult.setText(text);
    }

    @Override
    public void onFailure() {
        mResult.setText("No video found");
    }
}
