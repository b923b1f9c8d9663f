/*
 * Robolectric tests for LocalPlayListsActivity. FakeMedia is registered as the "media" provider
 * and serves an in-memory SQLite video table. addVideo creates an empty file under the app's
 * Movies folder and inserts a matching row, so the rows point at real files. The activity loads
 * its list asynchronously, so awaitTitles polls the adapter until the expected titles appear in
 * order. A test can hold every provider query by replacing gate with an unopened latch. setUp
 * clears the static sort choice, and tearDown closes the activity so none of its work runs on into
 * the next test.
 */
package com.belrovia.media.local;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.belrovia.media.activity.*;
import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.utils.*;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayListsActivityTest {

    /** MediaStore's "media" provider: a video table in memory. */
    public static class FakeMedia extends ContentProvider {
        /**
         * create(null) opens an in-memory database that lasts as long as this provider instance.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * A latch with count 0 never blocks; a test swaps in a count-1 latch to hold queries until
         * it calls countDown().
         */
        CountDownLatch gate = new CountDownLatch(0);
        @Override public boolean onCreate() {
            db.execSQL("create table video (_id integer primary key, title, _data, _display_name,"
                    + " _size, duration, bucket_id, date_modified)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
            // An interrupt is ignored and the query goes on.
            try { gate.await(); } catch (InterruptedException e) { }
            // Only paths under /external/video/media are answered, using the caller's projection,
            // selection, arguments and order; every other URI gets null.
            return u.getPath().startsWith("/external/video/media") ? db.query("video", p, s, a, null, null, order) : null;
        }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) {
            // The selection is ignored; the row is picked by the id at the end of the URI, so
            // .../media/1 updates _id 1. delete works the same way.
            return db.update("video", v, "_id=?", new String[]{String.valueOf(ContentUris.parseId(u))});
        }
        @Override public int delete(Uri u, String s, String[] a) {
            return db.delete("video", "_id=?", new String[]{String.valueOf(ContentUris.parseId(u))});
        }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public String getType(Uri u) { return null; }
    }

    private FakeMedia media;
    private File dir;
    private ActivityController<LocalPlayListsActivity> controller;

    @Before
    public void setUp() {
        // Clears the static sort choice so that a sort picked in one test does not affect the
        // next.
        LocalPlayListsActivity.checkStr = "";
        media = Robolectric.setupContentProvider(FakeMedia.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private File addVideo(int id, String title, long size, long modified) throws Exception {
        File f = new File(dir, title + ".mp4");
        f.createNewFile();
        ContentValues v = new ContentValues();
        v.put("_id", id); v.put("title", title); v.put("_data", f.getPath()); v.put("_size", size);
        v.put("duration", 65000); v.put("date_modified", modified);
        // The bucket is the hash of the lower-cased folder path, as for videos in that folder.
        v.put("bucket_id", dir.getPath().toLowerCase().hashCode());
        media.db.insert("video", null, v);
        return f;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with a 20 ms sleep, about 4 seconds, idling the main looper each
        // time; the final assert fails if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private LocalPlayListsActivity start() {
        controller = Robolectric.buildActivity(LocalPlayListsActivity.class).setup();
        return controller.get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ListView awaitTitles(final Activity a, final String... titles) throws InterruptedException {
        final ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> {
            // Matches the exact count and each VideoEntry title in order, so a duplicated or
            // misordered row keeps the wait going.
            if (list.getAdapter() == null || list.getAdapter().getCount() != titles.length) return false;
            for (int i = 0; i < titles.length; i++)
                if (!titles[i].equals(((LocalPlayListsActivity.VideoEntry) list.getAdapter().getItem(i)).title)) return false;
            return true;
        });
        return list;
    }

    @Test
    public void listsVideosAndRefreshReloadsWithRotatingIcon() throws Exception {
        addVideo(1, "alpha", 3 * 1024 * 1024, 100);
        LocalPlayListsActivity a = start();
        ListView list = awaitTitles(a, "alpha");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("alpha", text(row, R.id.block_name));
        // 65000 ms is 0 hours, 1 minute and 5 seconds, which is the expected duration text.
        assertEquals("时长: 0'1'5''", text(row, R.id.block_duration));
        assertEquals(VideoTimeChange.bytes2kb(3 * 1024 * 1024), text(row, R.id.block_size));
        assertNotNull(((ImageView) row.findViewById(R.id.block_thumbnail)).getDrawable());
        // The empty-list text stays gone while rows exist.
        assertEquals(View.GONE, a.findViewById(R.id.playListView).getVisibility());

        addVideo(2, "beta", 1024, 200);
        a.findViewById(R.id.local_shuaxins).performClick();
        // Refresh starts an animation on its own icon and reloads, which then picks up "beta".
        assertNotNull(a.findViewById(R.id.local_shuaxins).getAnimation());
        awaitTitles(a, "alpha", "beta");
    }

    @Test
    public void emptyListShowsItsTextAndNoStorageItsMessage() throws Exception {
        media.gate = new CountDownLatch(1); // the load ends after the screen is up
        final LocalPlayListsActivity a = start();
        media.gate.countDown();
        waitFor(() -> a.findViewById(R.id.playListView).getVisibility() == View.VISIBLE);
        // With no rows, the empty-list view must show the no-video text once the held load
        // finishes after the screen is up.
        assertEquals(a.getString(R.string.no_vide_file), text(a.getWindow().getDecorView(), R.id.playListView));
        controller.pause().stop().destroy();

        // With storage removed, the screen shows the no-card icon and a toast instead of loading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LocalPlayListsActivity b = start();
        assertEquals(View.VISIBLE, b.findViewById(R.id.icon_nocard).getVisibility());
        assertEquals(b.getString(R.string.sd_removed), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a row of the sort popup (0: touches outside the rows) and returns its result. */
    private static Intent sortPick(int row) {
        RightTopDialogActivity popup = Robolectric.buildActivity(RightTopDialogActivity.class).setup().get();
        if (row != 0) popup.findViewById(row).performClick();
        else popup.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 400, 0));
        assertTrue(popup.isFinishing());
        // Both a row click and an outside touch finish the popup with RESULT_OK; only the data
        // differs.
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        return shadowOf(popup).getResultIntent();
    }

    @Test
    public void sortPopupReloadsByTimeOrSizeAndClosesOnTouchOrBack() throws Exception {
        addVideo(1, "big_old", 9000, 100);
        addVideo(2, "small_new", 10, 500);
        LocalPlayListsActivity a = start();
        awaitTitles(a, "big_old", "small_new");

        a.findViewById(R.id.local_paixus).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(RightTopDialogActivity.class.getName(), started.getComponent().getClassName());
        // Row llayout01 sorts by time, newest first: small_new (500) comes before big_old (100).
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, sortPick(R.id.llayout01));
        awaitTitles(a, "small_new", "big_old");
        // Row llayout02 sorts by size, largest first: big_old (9000) comes before small_new (10).
        // This leaves checkStr as "sizes".
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, sortPick(R.id.llayout02));
        awaitTitles(a, "big_old", "small_new");
        // a touch outside the rows gives "null", Back gives no data: neither changes the order
        Intent outside = sortPick(0);
        assertEquals("null", outside.getStringExtra("check_str"));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, outside);
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        // Neither the "null" result nor a cancel with no data may replace the size sort.
        assertEquals("sizes", LocalPlayListsActivity.checkStr);
    }

    @Test
    public void tapPlaysTheFileAndRecordsThePlay() throws Exception {
        File f = addVideo(7, "clip", 5000, 100);
        LocalPlayListsActivity a = start();
        ListView list = awaitTitles(a, "clip");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(LocalVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file://" + f.getPath(), play.getStringExtra("uri"));
        // Playing records the video's id "7" with its size converted by bytes2kb.
        assertEquals(VideoTimeChange.bytes2kb(5000), new CacheDao(a, AppConstants.DB_NAME).getNumberByName("7"));
    }

    private AlertDialog longPressAndPick(ListView list, int item) {
        // Only the position matters to the listener here, so the row view is passed as null. Item
        // 1 is rename and item 2 is delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private CharSequence confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the message of whatever alert is newest after confirming, such as the failure
        // message for a rejected name.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void longPressRenamesAfterItsChecksThenDeletesAfterAsking() throws Exception {
        File f = addVideo(1, "old", 5000, 100);
        addVideo(2, "two", 10, 100);
        LocalPlayListsActivity a = start();
        ListView list = awaitTitles(a, "old", "two");

        AlertDialog rename = longPressAndPick(list, 1);
        EditText edit = (EditText) rename.findViewById(R.id.renameEdit);
        // Blank names, an 81-character name and the title of an existing video are each rejected
        // in turn, and the file stays in place.
        edit.setText("  ");
        assertEquals(a.getString(R.string.fail_renameempty), confirm(rename));
        // A new char array is filled with '\0', so replacing it gives 81 'x' characters.
        edit.setText(new String(new char[81]).replace('\0', 'x'));
        assertEquals(a.getString(R.string.fail_renametoolong), confirm(rename));
        edit.setText("two");
        assertEquals(a.getString(R.string.fail_renameexist), confirm(rename));
        assertTrue(f.exists());
        edit.setText("new");
        confirm(rename);
        File renamed = new File(dir, "new.mp4");
        assertTrue(renamed.exists() && !f.exists());
        assertEquals("new", ((LocalPlayListsActivity.VideoEntry) list.getAdapter().getItem(0)).title);
        Cursor c = media.db.rawQuery("select title, _data from video where _id=1", null);
        // The rename must also update the provider row's title and path.
        assertTrue(c.moveToFirst() && "new".equals(c.getString(0)) && renamed.getPath().equals(c.getString(1)));

        Thread.sleep(850); // the list ignores a second long press within 800 ms
        AlertDialog ask = longPressAndPick(list, 2);
        assertEquals(a.getString(R.string.confirm_deletefile), shadowOf(ask).getMessage());
        confirm(ask);
        assertFalse(renamed.exists());
        awaitTitles(a, "two");
        // Deleting removes the provider row too, leaving only "two".
        assertEquals(1, media.db.rawQuery("select * from video", null).getCount());
    }

    @Test
    public void cameraCallerListsTheCameraVideos() throws Exception {
        addVideo(1, "cam", 10, 100);
        ContentValues v = new ContentValues();
        // The videos are moved into the camera folder's bucket, so a caller with "Caller" set to
        // CAMERA lists them.
        v.put("bucket_id", LocalPlayListsActivity.Utils2.hashKey("/mnt/sdcard/Camera/Videos"));
        media.db.update("video", v, null, null);
        controller = Robolectric.buildActivity(LocalPlayListsActivity.class,
                new Intent().putExtra("Caller", "CAMERA")).setup();
        awaitTitles(controller.get(), "cam");
    }

    @Test
    public void scanFinishingDuringTheFirstLoadListsEachVideoOnce() throws Exception {
        addVideo(1, "alpha", 10, 100);
        media.gate = new CountDownLatch(1); // the first load waits in its query
        LocalPlayListsActivity a = start();
        // A finished media scan arrives while the first load is held in its query, so two loads
        // run at once and must not list the video twice.
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(dir)));
        ShadowLooper.idleMainLooper();
        Thread.sleep(200); // the load the scan starts gets there too
        media.gate.countDown();
        Thread.sleep(300);
        awaitTitles(a, "alpha");
    }

    @Test
    public void renameOfAFileWithoutExtensionInADottedFolder() {
        // Only the last path segment is replaced, so the dot in the folder name is not taken for
        // an extension.
        assertEquals("/sdcard/my.videos/new", LocalPlayListsActivity.Utils2.replaceBaseName("/sdcard/my.videos/clip", "new"));
    }
}
