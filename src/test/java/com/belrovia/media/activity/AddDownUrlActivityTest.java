/*
 * Robolectric tests that drive AddDownUrlActivity by typing a link and clicking submit, then check
 * the toasts, the saved download rows and the broadcasts. A third test checks that the video
 * player writes its playback position onto the history row. Each download test starts the server
 * rule from the data folder and sets the static XGApplication.p2pClient to null first.
 */
package com.belrovia.media.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.Cache;
import com.belrovia.media.utils.SDCardUtils;
import com.belrovia.media.utils.XGUtil;
import com.belrovia.p2p.P2PClass;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class AddDownUrlActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private void submit(Activity a, String link) throws Exception {
        Thread.sleep(850); // past the double-click guard
        ((EditText) a.findViewById(R.id.activity_downurl_et)).setText(link);
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void linkStartsTaskAddsOrUpdatesItsRowAndBroadcasts() throws Exception {
        server.start(new File("stubs/server/data"));
        XGApplication.p2pClient = null;
        Activity a = Robolectric.buildActivity(AddDownUrlActivity.class).setup().get();
        submit(a, "");
        assertEquals("请重新输入下载地址", ShadowToast.getTextOfLatestToast());
        submit(a, "xg://m.videoapp.example/none.mp4"); // not served: stays unfinished
        assertEquals("已加入缓存列表", ShadowToast.getTextOfLatestToast());
        // The xg and xgplay forms of the same path count as one link, whose row is stored under
        // its ftp form.
        submit(a, "xgplay://m.videoapp.example/none.mp4");
        List<Map<String, String>> rows = XGUtil.loadList(a);
        assertEquals(1, rows.size()); // the same link's row is updated
        assertEquals("ftp://m.videoapp.example/none.mp4", rows.get(0).get("url"));
        // tid holds XGApplication.pageIndex as it stood at the last submit.
        assertEquals("" + XGApplication.pageIndex, rows.get(0).get("tid"));
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // The last broadcast sent after the update has the history action.
        assertEquals(Cache.broad_history, sent.get(sent.size() - 1).getAction());
        submit(a, "ftp://m.videoapp.example/movie.mp4");
        // A different path adds a second row.
        assertEquals(2, XGUtil.loadList(a).size());
        int tid = XGApplication.pageIndex;
        // Polls every 100 ms, up to about 10 s, until task tid reports 4032 downloaded bytes; if
        // that never happens the loop ends quietly and the next assertion fails.
        for (int i = 0; i < 100 && XGApplication.getP2PClient().getDownloadedSize(tid) != 4032; i++) Thread.sleep(100);
        submit(a, "ftp://m.videoapp.example/movie.mp4");
        // Submitting an already finished link again gives the completed-download toast instead of
        // starting a task.
        assertEquals("当前影片已经下载完成,请在缓存-已完成 中查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readdedLinkOfKnownSizeGetsItsProgressAgain() throws Exception {
        server.start(new File("stubs/server/data"));
        XGApplication.p2pClient = null;
        XGApplication.isDownTask = false;
        String link = "ftp://m.videoapp.example/movie.mp4";
        P2PClass p2p = XGApplication.getP2PClient();
        File done = new File(SDCardUtils.getSavePath("download/movie.mp4"));
        done.delete();
        // The link is passed as GBK bytes, and the loop waits up to about 10 s for the finished
        // file, whose content is used only to build the partial file.
        p2p.startTask(link.getBytes("GBK"));
        for (int i = 0; i < 100 && !done.exists(); i++) Thread.sleep(100);
        // a paused download of known size: its first 1000 bytes, and a row saved before the size was known
        Files.write(new File(done.getPath() + ".tmp").toPath(), Arrays.copyOf(Files.readAllBytes(done.toPath()), 1000));
        done.delete();
        Map<String, String> row = new HashMap<>();
        // The saved row has percent 0 and running stopped, so a nonzero percent after the submit
        // can only come from re-adding the link.
        row.put("url", link); row.put("percent", "0"); row.put("running", "stopped");
        XGUtil.saveList(new ArrayList<>(Arrays.asList(row)), RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(AddDownUrlActivity.class).setup().get();
        submit(a, link);
        assertNotEquals("0", XGUtil.loadList(a).get(0).get("percent"));
    }

    @Test
    public void playerWritesItsPositionOnTheHistoryRowWhenItLeaves() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // playXG starts the player for a result, and the test builds that intent into a real
        // player activity.
        XGUtil.playXG("xg://m.videoapp.example/a.mp4", home, 4);
        Intent play = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<LocalVideoPlayActivity> player =
                Robolectric.buildActivity(LocalVideoPlayActivity.class, play).setup();
        // The VideoView is taken as the first child of the content frame.
        VideoView video = (VideoView) ((android.view.ViewGroup) player.get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The xg link is played through a local HTTP URL that keeps the same path.
        assertEquals("http://127.0.0.1:8083/a.mp4", shadowOf(video).getVideoURIString());
        video.seekTo(125000);
        // Pausing after a seek to 125000 ms must store that position in the duration field of the
        // first history row.
        player.pause();
        assertEquals("125000", XGUtil.loadHistoryList(home).get(0).get("duration"));
    }
}
