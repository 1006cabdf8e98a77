package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import application.sdk.ad_sdk.utils.FileUtil;
import application.sdk.ad_sdk.utils.LocalData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 14: a link's resource pack is fetched and unpacked under the storage root. */
@RunWith(RobolectricTestRunner.class)
public class LinkZipTest {

    @Test
    public void packIsUnpackedUnderTheRootAndItsImagesCounted() throws Exception {
        StubServer server = new StubServer();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(server.data.resolve("Link/link_bad.zip").toFile()))) {
            for (String name : new String[] {"link_bad/", "link_bad/0.png", "../outside.png", "link_bad/1.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.endsWith("/") ? new byte[0] : new byte[] {1, 2, 3});
                zip.closeEntry();
            }
        }
        Lines js = Lines.stdout();
        JSBridge.jsInit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupActivity(MainActivity.class);
        js.await("JavaSetLinkSuccess(true)", 1);
        File root = new File(FileUtil.getInstance().getRootPath());

        FileUtil.getInstance().downLoadZip("link_2001");
        js.await("JavaSetLinkSuccess(true)", 2);
        assertEquals(3, LocalData.getInstance().getIntValue("link_2001"));
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(root, "link_2001/" + i + ".png").isFile());
        }

        // An entry that points outside the root is skipped and not counted.
        FileUtil.getInstance().downLoadZip("link_bad");
        js.await("JavaSetLinkSuccess(true)", 3);
        assertEquals(2, LocalData.getInstance().getIntValue("link_bad"));
        assertTrue(new File(root, "link_bad/1.png").isFile());
        assertFalse(new File(root.getParentFile(), "outside.png").exists());
    }
}
