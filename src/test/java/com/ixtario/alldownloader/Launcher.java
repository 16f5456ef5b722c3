package com.ixtario.alldownloader;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: mvn -q test -Dtest=Launcher -Durl=LINK [-Dplayer=true] [-Dcheck=true]
 */

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Types the link, sets "Just checking", clicks a button and waits a few seconds for a result */
    static TextView fetch(String link, boolean player, boolean check) throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.video_link)).setText(link);
        ((CheckBox) activity.findViewById(R.id.just_checking)).setChecked(check);
        activity.findViewById(player ? R.id.fetch_from_player : R.id.fetch).performClick();
        TextView result = activity.findViewById(R.id.result);
        for (int i = 0; i < 100 && result.length() == 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void run() throws InterruptedException {
        TextView result = fetch(System.getProperty("url", ""), Boolean.getBoolean("player"),
                Boolean.getBoolean("check"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(result.getText());
        System.out.println("dialog shown: " + (dialog != null) + ", still showing: "
                + (dialog != null && dialog.isShowing()));
    }
}
