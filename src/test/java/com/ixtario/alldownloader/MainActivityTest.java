package com.ixtario.alldownloader;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.DailymotionStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final Set<String> FETCHED = new HashSet<>(Arrays.asList("First",
            "240p: http://cdn/x1-240.mp4", "720p: http://cdn/x1-720.mp4"));

    private static HttpServer sSite;
    private static String sBase;

    @BeforeClass
    public static void startSite() throws IOException {
        Properties videos = new Properties();
        videos.setProperty("x1.title", "First");
        videos.setProperty("x1.hls", "http://cdn/x1.m3u8");
        videos.setProperty("x1.144", "http://cdn/x1-144.mp4");
        videos.setProperty("x1.240", "http://cdn/x1-240.mp4");
        videos.setProperty("x1.720", "http://cdn/x1-720.mp4");
        sSite = DailymotionStub.start(0, videos);
        sBase = "http://localhost:" + sSite.getAddress().getPort();
    }

    @AfterClass
    public static void stopSite() {
        sSite.stop(0);
    }

    private static Set<String> lines(TextView result) {
        return new HashSet<>(Arrays.asList(result.getText().toString().split("\n")));
    }

    @Test
    public void fetchShowsTitleAndLinksAndDismissesDialog() throws Exception {
        for (String link : new String[]{sBase + "/video/x1", sBase + "/video/x1?playlist=p1"}) {
            assertEquals(FETCHED, lines(Launcher.fetch(link, false, false)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void fetchFromPlayerShowsLabelledMp4Links() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("First", "144p: http://cdn/x1-144.mp4",
                "240p: http://cdn/x1-240.mp4", "720p: http://cdn/x1-720.mp4")),
                lines(Launcher.fetch(sBase + "/player/metadata/video/x1", true, false)));
    }

    @Test
    public void unknownVideoShowsNoVideoFound() throws Exception {
        assertEquals("No video found",
                Launcher.fetch(sBase + "/video/x9", false, false).getText().toString());
        assertEquals("No video found", Launcher.fetch(sBase + "/player/metadata/video/x9", true,
                false).getText().toString());
    }

    @Test
    public void justCheckingShowsNoDialog() throws Exception {
        assertEquals(FETCHED, lines(Launcher.fetch(sBase + "/video/x1", false, true)));
        assertEquals("No video found", Launcher.fetch(sBase + "/player/metadata/video/x9", true,
                true).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void linkWithoutVideoIsCancelled() throws Exception {
        assertEquals("", Launcher.fetch("", false, false).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
