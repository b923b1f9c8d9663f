/*
 * Robolectric tests of the feedback form: each test serves a fresh copy of the data folder's
 * files, opens QuestionFeedBackActivity, fills in content and e-mail, clicks submit and reads the
 * toast that follows. Toasts are checked against the toast count taken before the click, so a
 * toast left over from an earlier step cannot be mistaken for the new one.
 */
package com.belrovia.media.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;

import com.belrovia.media.views.CustomProgressDialog;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

import standin.server.StandInServerRule;
import tv.danmaku.ijk.media.demo.R;

@RunWith(RobolectricTestRunner.class)
public class QuestionFeedBackActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public StandInServerRule server = new StandInServerRule();
    private File data;
    private QuestionFeedBackActivity activity;

    @Before public void setUp() throws Exception {
        data = tmp.newFolder("data");
        for (File f : new File("stubs/server/data").listFiles()) {
            // Only plain files are copied, so subfolders of the data folder are left out.
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        server.start(data);
        activity = Robolectric.buildActivity(QuestionFeedBackActivity.class).setup().get();
    }

    private void fill(String content, String email) {
        ((EditText) activity.findViewById(R.id.activity_question_content)).setText(content);
        ((EditText) activity.findViewById(R.id.activity_question_email)).setText(email);
        activity.findViewById(R.id.activity_question_submit).performClick();
    }

    private String toastAfter(int before) throws Exception {
        // Waits for the toast count to move away from the earlier value, since the result toast
        // may appear after the click returns.
        StandInServerRule.await(() -> ShadowToast.shownToastCount() != before);
        return ShadowToast.getTextOfLatestToast();
    }

    private String submit(String content, String email) throws Exception {
        int before = ShadowToast.shownToastCount();
        fill(content, email);
        return toastAfter(before);
    }

    @Test public void bothFieldsAndAValidEmailAreRequired() throws Exception {
        assertEquals("内容、邮箱必写", submit("", "a@example.com"));
        assertEquals("内容、邮箱必写", submit("slow", ""));
        // An empty content or e-mail field is reported before the e-mail format is checked.
        assertEquals("请填写正确的邮箱格式", submit("slow", "not-an-email"));
    }

    @Test public void eachServerResultShowsItsToast() throws Exception {
        File store = new File(data, "feedback.txt");
        // A directory named feedback.txt makes the write fail and gives the database-failure
        // toast; once it is removed, the next entry is appended as a line of tab-separated fields
        // ending in the e-mail and the content.
        assertTrue(store.mkdir());
        assertEquals("写入数据库失败", submit("slow", "c@example.com"));
        assertTrue(store.delete());
        assertEquals("反馈成功", submit("slow downloads", "a@example.com"));
        String stored = new String(Files.readAllBytes(store.toPath()), "UTF-8");
        assertTrue(stored, stored.contains("安卓Phone - 1.0\ta@example.com\tslow downloads"));
        // An immediate second submission from the same e-mail is refused by the minimum interval,
        // and content made only of spaces is reported as empty.
        assertEquals("评论时间间隔小于允许评论最短时间", submit("again", "a@example.com"));
        assertEquals("评论内容为空", submit("   ", "b@example.com"));
    }

    @Test public void aFailureShowsItsToastAndTheDialogGoes() throws Exception {
        // With the server stopped, the progress dialog is showing right after the click and must
        // be dismissed once the failure toast appears.
        server.stop();
        int before = ShadowToast.shownToastCount();
        fill("slow", "a@example.com");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomProgressDialog && dialog.isShowing());
        assertEquals("反馈失败", toastAfter(before));
        assertFalse(dialog.isShowing());
    }
}
