/*
 * Robolectric tests of CommonUtil that cover writing and reading properties, how long the e-mail
 * check takes on a long input, rejection of unparseable dates, and the permissions of a created
 * directory.
 */
package com.belrovia.Util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void setPropertiesStoresTheValue() throws Exception {
        File config = tmp.newFile("config.properties");
        // Seeds an existing value, so the test shows that setProperties replaces it and that
        // getProperties returns the new one.
        Files.write(config.toPath(), "key=old\n".getBytes("ISO-8859-1"));
        assertTrue(CommonUtil.setProperties(config.getPath(), "key", "new"));
        assertEquals("new", CommonUtil.getProperties(config.getPath(), "key"));
    }

    @Test public void isEmailAnswersQuicklyOnALongRunOfLetters() {
        // Puts 240 letters on each side of the @ with a one-letter ending; the 2 s bound requires
        // the match to fail quickly, and the last assertion checks that hyphens, underscores and
        // multi-part domains still match.
        String letters = new String(new char[240]).replace('\0', 'a');
        long start = System.nanoTime();
        assertFalse(CommonUtil.isEmail(letters + "@" + letters + ".c"));
        assertTrue(System.nanoTime() - start < 2000000000L); // the old pattern took well over 10 s
        assertTrue(CommonUtil.isEmail("a-b_c@d-e.co.uk"));
    }

    /**
     * A second argument that cannot be parsed as a date must raise IllegalArgumentException rather
     * than return a comparison.
     */
    @Test(expected = IllegalArgumentException.class) public void compTwoStrDateRejectsAnUnparseableDate() {
        CommonUtil.compTwoStrDate("2020-01-02", "tomorrow");
    }

    @Test public void makeDirAndModWithDirOpensTheFolderToAll() throws Exception {
        String dir = CommonUtil.makeDirAndModWithDir(RuntimeEnvironment.getApplication(), "cache");
        assertNotNull(StandInServerRule.await(() -> Files.getPosixFilePermissions(Paths.get(dir))
                .contains(PosixFilePermission.OTHERS_WRITE)));
    }
}
