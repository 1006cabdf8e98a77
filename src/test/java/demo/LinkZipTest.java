package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import application.sdk.ad_sdk.Policy;
import application.sdk.ad_sdk.utils.FileUtil;
import application.sdk.ad_sdk.utils.LocalData;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once the link file is read, each promoted link's resource pack that is missing or fails its md5
 * is fetched once and unpacked under the storage root. Also the cached link file that a login reads.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkZipTest {

    @Test
    public void packsAreFetchedOnceAfterLoginAndAgainWhenChanged() throws Exception {
        StubServer server = new StubServer();
        // A third promoted pack, with an entry that points outside the root, a folder entry after
        // files, and an md5 that begins with 0.
        File bad = server.data.resolve("Link/link_bad.zip").toFile();
        String md5 = "";
        for (int n = 0; !md5.startsWith("0"); n++) {
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad))) {
                zip.setComment(String.valueOf(n));
                for (String name : new String[] {"link_bad/", "link_bad/0.png", "../outside.png", "link_bad/sub/", "link_bad/1.png"}) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(name.endsWith("/") ? new byte[0] : new byte[] {1, 2, 3});
                    zip.closeEntry();
                }
            }
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(bad.toPath()))));
        }
        Path linkFile = server.data.resolve("Link/linkInfo_3.json");
        JSONObject links = new JSONObject(new String(Files.readAllBytes(linkFile), StandardCharsets.UTF_8));
        links.put("link_bad", new JSONObject().put("appId", "2003").put("md5", md5));
        Files.write(linkFile, links.toString().getBytes(StandardCharsets.UTF_8));
        Lines js = Lines.stdout();
        JSBridge.jsInit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupActivity(MainActivity.class);

        // JS is told of the link file, then of each pack.
        js.await("JavaSetLinkSuccess(true)", 4);
        File root = new File(FileUtil.getInstance().getRootPath());
        assertEquals(3, LocalData.getInstance().getIntValue("link_2001"));
        assertEquals(2, LocalData.getInstance().getIntValue("link_2002"));
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(root, "link_2001/" + i + ".png").isFile());
        }
        // An entry that points outside the root, and a folder entry, are skipped and not counted.
        assertEquals(2, LocalData.getInstance().getIntValue("link_bad"));
        assertTrue(new File(root, "link_bad/1.png").isFile());
        assertFalse(new File(root.getParentFile(), "outside.png").exists());

        // A second read of the same link file comes from the cache and fetches no pack again.
        Policy.getInstance().setLinkFile("3");
        js.await("JavaSetLinkSuccess(true)", 5);

        // A pack changed on the device fails its md5 and is fetched again at the next read, and
        // not once more by a read while that download is under way.
        Files.write(new File(root, "link_2002.zip").toPath(), new byte[] {1}, StandardOpenOption.APPEND);
        Policy.getInstance().setLinkFile("3");
        Policy.getInstance().setLinkFile("3");
        server.lines.await("GET Link/link_2002.zip 200", 2);
        js.await("JavaSetLinkSuccess(true)", 8);
        // In all: the link file once, each pack once, and the changed one again.
        Thread.sleep(1000);
        assertEquals(5, server.lines.count("GET Link/"));
    }
}
