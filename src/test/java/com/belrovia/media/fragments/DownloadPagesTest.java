/*
 * Robolectric tests for the download pages OffLineDownFragment, DownloadedFragment and
 * PlayingRecordFragment, each hosted alone in a FragmentActivity while the server rule serves the
 * data directory. Rows live in lists saved through XGUtil (active, finished cache and play
 * history), each row being a map built by item. Tests seed a list, host a page, click row
 * controls, and check both the views and the saved list. setUp resets XGApplication's static P2P
 * client and download flag, and idle both drains the looper and lays the list out again, because
 * ListView children exist only after layout.
 */
package com.belrovia.media.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.belrovia.media.activity.LocalVideoPlayActivity;
import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.*;
import com.belrovia.p2p.P2PClass;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadPagesTest {
    private static final String MOVIE = "ftp://m.videoapp.example/movie.mp4";
    private static final String A = "ftp://m.videoapp.example/a.mp4", C = "ftp://m.videoapp.example/c.mp4";
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server.start(new File("stubs/server/data"));
        // These XGApplication fields are static and persist across tests, so they are reset here.
        XGApplication.p2pClient = null;
        XGApplication.isDownTask = false;
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void host(Fragment f) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // All three pages use the same ListView id, fragment_offline_lv.
        list = f.getView().findViewById(R.id.fragment_offline_lv);
        idle();
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
        rebind();
    }

    private void rebind() { // lays the rows out again without running the looper
        list.measure(0, 0);
        // An explicit 480 by 2000 layout creates the row child views without running the looper.
        list.layout(0, 0, 480, 2000);
    }

    private View row(int i, int id) {
        idle();
        // Children are indexed by position, which works because the tall layout keeps every row on
        // screen from the top.
        return list.getChildAt(i).findViewById(id);
    }

    private String text(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    @SafeVarargs
    private static List<Map<String, String>> rows(Map<String, String>... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private Map<String, String> item(String url, String tid) {
        Map<String, String> m = new HashMap<>();
        // Each row gets its url and tid, movieId 3, title "t" plus the tid, percent 0, state
        // "stopped" and a duration of 125000 ms.
        m.put("url", url); m.put("tid", tid); m.put("movieId", "3"); m.put("title", "t" + tid);
        m.put("percent", "0"); m.put("running", "stopped"); m.put("duration", "125000");
        return m;
    }

    private void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Every delete on these pages asks this same question before acting.
        assertEquals("确定删除该记录吗?", ((TextView) d.findViewById(R.id.remind_message)).getText() + "");
        d.findViewById(R.id.remind_positive).performClick();
        idle();
    }

    @Test
    public void rowDownloadsPausesKeepingBytesResumesAndMovesToFinished() throws Exception {
        // With "isOpen" true the download runs without Wi-Fi; the next test shows the task
        // stopping when it is false.
        PreferencesUtils.putBoolean(activity, "isOpen", true);
        P2PClass p2p = XGApplication.getP2PClient();
        // Starts and deletes a task only to obtain a tid for the row, then removes any finished
        // file so the download continues from the 1000-byte partial file.
        int tid = p2p.startTask(MOVIE.getBytes("GBK"));
        p2p.deleteTask(MOVIE.getBytes("GBK"));
        new File(SDCardUtils.getSavePath("download/movie.mp4")).delete();
        File part = new File(SDCardUtils.getSavePath("download/movie.mp4.tmp"));
        byte[] kept = new byte[1000]; // bytes kept by an earlier pause
        Files.write(part.toPath(), kept);
        XGUtil.saveList(rows(item(MOVIE, "" + tid)), activity);
        host(new OffLineDownFragment());
        row(0, R.id.item_offline_layoutrun).performClick();
        // Clicking the old row view again would act on the stale label, so the list is laid out
        // afresh first.
        rebind(); // the row now shows "暂停下载"; no poll runs in between
        list.getChildAt(0).findViewById(R.id.item_offline_layoutrun).performClick(); // pause: the bytes stay
        assertEquals("stopped", XGUtil.loadList(activity).get(0).get("running"));
        File done = new File(SDCardUtils.getSavePath("download/movie.mp4"));
        // After the pause, the client's downloaded size equals the length of whichever file is on
        // disk.
        assertEquals(p2p.getDownloadedSize(tid), (done.exists() ? done : part).length());
        row(0, R.id.item_offline_layoutrun).performClick();
        // Polls up to 100 times, 100 ms apart, until the row leaves the active list.
        for (int i = 0; i < 100 && !XGUtil.loadList(activity).isEmpty(); i++) { Thread.sleep(100); idle(); }
        assertTrue(XGUtil.loadList(activity).isEmpty());
        assertEquals("finished", XGUtil.loadCacheList(activity).get(0).get("running"));
        byte[] file = Files.readAllBytes(done.toPath());
        byte[] served = Files.readAllBytes(new File("stubs/server/data/movie.mp4").toPath());
        // The download must resume at byte 1000, so the expected file is the served file with its
        // first 1000 bytes replaced by the kept zeros.
        System.arraycopy(kept, 0, served, 0, 1000); // the kept bytes, then the rest from byte 1000 on
        assertArrayEquals(served, file);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast is the one that makes the finished page reload.
        assertEquals(Cache.broad_alreadyDown, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void rowsStartDeleteAskingFirstAndStopWithoutWifiUnlessAllowed() throws Exception {
        XGUtil.saveList(rows(item(A, "1"), item("ftp://m.videoapp.example/b.mp4", "2")), activity);
        PreferencesUtils.putBoolean(activity, "isOpen", true);
        host(new OffLineDownFragment());
        row(1, R.id.item_offline_layoutrun).performClick();
        // selectedIndex is the position of the row being downloaded.
        assertEquals(1, XGApplication.selectedIndex);
        row(0, R.id.item_offline_layoutdelete).performClick();
        confirm();
        // Deleting row 0 moves the active row from position 1 to 0.
        assertEquals(0, XGApplication.selectedIndex); // the active row moved up
        row(0, R.id.item_offline_layoutdelete).performClick();
        confirm(); // the active row: its task stops and the globals clear
        assertTrue(XGUtil.loadList(activity).isEmpty());
        assertEquals(-1, XGApplication.selectedIndex);
        // "isOpen" off and no Wi-Fi (Robolectric's network is mobile): the poller stops the task
        PreferencesUtils.putBoolean(activity, "isOpen", false);
        XGUtil.saveList(rows(item(A, "1")), activity);
        activity.sendBroadcast(new Intent(Cache.broad_offLine).putExtra("type", 1));
        row(0, R.id.item_offline_layoutrun).performClick();
        assertEquals("started", XGUtil.loadList(activity).get(0).get("running"));
        // Polls up to 30 times, 100 ms apart, while XGApplication.isPlayingMovie is set, then
        // waits once more before checking the saved state.
        for (int i = 0; i < 30 && XGApplication.isPlayingMovie; i++) { Thread.sleep(100); idle(); }
        Thread.sleep(100);
        assertEquals("stopped", XGUtil.loadList(activity).get(0).get("running"));
        assertEquals("开始下载", text(0, R.id.item_offline_tvrun));
        row(0, R.id.item_offline_layoutcover).performClick();
        assertEquals("http://127.0.0.1:8083/a.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
    }

    /**
     * A thread counts when any frame of its stack belongs to an inner or anonymous class of
     * OffLineDownFragment.
     */
    private static Set<Thread> pollers() { // threads running the downloading page's code
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (frame.getClassName().startsWith(OffLineDownFragment.class.getName() + "$")) found.add(t.getKey());
        return found;
    }

    @Test
    public void downloadingPageKeepsOnePollerWhenItsViewIsMadeAgain() throws Exception {
        // Threads already present are left out, so pollers from earlier tests in the same JVM are
        // not counted.
        Set<Thread> before = pollers();
        OffLineDownFragment page = new OffLineDownFragment();
        host(page);
        // Detach then attach destroys and recreates the view, and afterwards only one new poller
        // thread may exist.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Thread.sleep(200);
        Set<Thread> now = pollers();
        now.removeAll(before);
        assertEquals(1, now.size());
    }

    @Test
    public void finishedListReloadsPlaysAndDeletesItsFile() throws Exception {
        P2PClass p2p = XGApplication.getP2PClient();
        int tid = p2p.startTask(MOVIE.getBytes("GBK"));
        // Retries startTask for the same URL until it returns -1, at most 100 times 100 ms apart,
        // then expects the finished file on disk.
        for (int i = 0; i < 100 && p2p.startTask(MOVIE.getBytes("GBK")) != -1; i++) Thread.sleep(100);
        File done = new File(SDCardUtils.getSavePath("download/movie.mp4"));
        assertTrue(done.exists());
        List<Map<String, String>> cache = rows(item(MOVIE, "" + tid));
        XGUtil.saveCacheList(cache, activity);
        host(new DownloadedFragment());
        // The row with tid -1 is saved after the page is hosted, so it shows only once the
        // broad_alreadyDown broadcast makes the page reload.
        cache.add(item(C, "-1"));
        XGUtil.saveCacheList(cache, activity);
        activity.sendBroadcast(new Intent(Cache.broad_alreadyDown));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        row(0, R.id.item_history_play).performClick();
        assertEquals(LocalVideoPlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(0, R.id.item_history_delete).performClick();
        confirm();
        // Deleting a finished row also deletes its file.
        assertFalse(done.exists());
        assertEquals(1, XGUtil.loadCacheList(activity).size());
    }

    @Test
    public void playRecordShowsPositionReloadsReplaysAndDeletes() {
        List<Map<String, String>> history = rows(item(MOVIE, "0"));
        XGUtil.saveHistoryList(history, activity);
        host(new PlayingRecordFragment());
        // A duration of 125000 ms shows as 2 minutes 5 seconds.
        assertEquals("播放位置:第2分5秒处", text(0, R.id.item_history_playtime));
        history.add(item(C, "0"));
        XGUtil.saveHistoryList(history, activity);
        activity.sendBroadcast(new Intent(Cache.broad_history));
        idle();
        assertEquals(2, list.getAdapter().getCount());
        row(1, R.id.item_history_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8083/c.mp4", play.getStringExtra("uri"));
        // Replaying moves that item to the front of the saved history.
        assertEquals(C, XGUtil.loadHistoryList(activity).get(0).get("url"));
        idle();
        // Row 0 is now C, and deleting it leaves one record.
        row(0, R.id.item_history_delete).performClick();
        confirm();
        assertEquals(1, XGUtil.loadHistoryList(activity).size());
    }
}
