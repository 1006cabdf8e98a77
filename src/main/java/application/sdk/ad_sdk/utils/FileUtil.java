/*
 * Manages SDK files under one root directory: it resolves paths, checks existence and MD5, and
 * downloads link JSON or zip packages on background threads. setStorageRootPath must run before
 * any path or download call, because every path built here starts with m_rootPath, which is empty
 * until then. Each download runs on its own thread, reads the whole response into memory, writes
 * it to disk and unpacks zips under the root. It then reports to Policy through downloadSuccess or
 * downloadFail. getFileMD5 supplies the lowercase hex digest that checkZip compares with an
 * expected value.
 */
package application.sdk.ad_sdk.utils;

import android.content.Context;
import android.os.Environment;

import application.sdk.ad_sdk.EnumUtil;
import application.sdk.ad_sdk.Policy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    private static final FileUtil ourInstance = new FileUtil();

    public static FileUtil getInstance() {
        return ourInstance;
    }

    private FileUtil() {
    }

    /**
     * Empty until setStorageRootPath runs; before then, full paths start with the separator, e.g.
     * "/linkInfo.json".
     */
    private String m_rootPath = "";

    public String setStorageRootPath(Context context) {
        String rootPath = "";
        try {
            // Uses the app's external files directory when storage is mounted, otherwise internal
            // storage. If either call throws, "" is still stored as the root.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                rootPath = context.getExternalFilesDir(null).getPath();
            } else {
                rootPath = context.getFilesDir().getPath();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        m_rootPath = rootPath;

        return rootPath;
    }

    /**
     * Any exception while checking is treated as the file being absent.
     */
    public boolean checkFileExist(String fullPath) {
        try {
            File file = new File(fullPath);
            if (!file.exists()) {
                return false;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    // 判断文件是否存在
    public boolean checkFullPath(String fileName) {
        return checkFileExist(getFileFullPath(fileName));
    }

    // 判断zip是否存在且MD5一致
    public boolean checkZip(String zipFilePath, String md5) {
        //压缩包全路径
        String fullPath = getFileFullPath(zipFilePath);
        try {
            File f = new File(fullPath);
            if (!f.exists()) {
                return false;
            }
            String curMD5 = FileUtil.getFileMD5(f);
            // The comparison is case-sensitive and the digest is lowercase, so md5 must be
            // lowercase to match. A mismatch or a null digest falls through to deleting the file.
            if(curMD5 != null && curMD5.equals(md5)){
                return true;
            }
            // 校验失败，删除文件
            f.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean checkLinkJsonExist() {
        return checkFileExist(getFileFullPath(LINK_FILE_NAME));
    }


    public String getLinkJsonPath(){
        return getFileFullPath(LINK_FILE_NAME);
    }

    public String getFileFullPath(String fileName) {
        return new StringBuilder(m_rootPath).append(File.separator).append(fileName).toString();
    }

    public String getRootPath() {
        return m_rootPath;
    }

    // ------------------------ 文件下载 -------------------------------
    private String LINK_DOWN_URL = System.getProperty("sdk.server", "https://sdk-server.example/") + "Link/";
    private String LINK_FILE_NAME = "linkInfo.json";

    public void downLoadZip(String linkId) {
        // Local file root/<linkId>.zip mirrors the remote name, and linkId is also the name
        // reported to Policy.
        String filePath = m_rootPath +  File.separator + linkId + ".zip";
        String url_str = LINK_DOWN_URL + linkId + ".zip";
        LogUtil.debug("下载：" + url_str + " 到 " + m_rootPath);
        new Thread(new Download(url_str, filePath, linkId, EnumUtil.FileType.ZIP)).start();
    }


    public void downLoadLinkJson(String fileName){
        // The remote name carries fileName, but the local target is always linkInfo.json, so each
        // link download replaces the one local link file.
        String downUrl = LINK_DOWN_URL + "linkInfo_" + fileName + ".json";
        new Thread(new Download(downUrl, getLinkJsonPath(), fileName, EnumUtil.FileType.JSON)).start();
    }

    /**
     * One download job; its four fields are fixed at construction and read by run on the worker
     * thread.
     */
    private class Download implements Runnable {

        private String url = "";
        private String path = "";
        private String name = "";
        /**
         * Decides whether an existing file is deleted first and whether the result is unzipped.
         */
        private EnumUtil.FileType fileType = EnumUtil.FileType.JSON;

        public Download(String url_str, String file_path, String fileName, EnumUtil.FileType type) {
            this.url = url_str;
            this.path = file_path;
            this.name = fileName;
            this.fileType = type;
        }

        @Override
        public void run() {
            try {
                URL url = new URL(this.url);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // The response is fully buffered before the target file is opened, so a failed
                // read leaves any existing file untouched.
                try (DataInputStream dis = new DataInputStream(url.openStream())) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while (( length = dis.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                }
                File file = new File(path);
                // Only JSON targets are deleted here; opening FileOutputStream truncates the
                // target in either case.
                checkSaveFile(file);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(output.toByteArray());
                }
                downloadComplete();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.debug(e.getMessage());
                Policy.getInstance().downloadFail(name);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug(e.getMessage());
                Policy.getInstance().downloadFail(name);
            }
        }

        //检测要保存的文件
        private void checkSaveFile(File file) {
            if (file != null && file.exists() && file.isFile()) {
                // 如果重复了，先删除掉已有的，然后保存新的
                if (fileType == EnumUtil.FileType.JSON) {
                    file.delete();
                }
            }
        }

        // 下载完成处理
        private void downloadComplete() {
            // zip包下载，需要解压。Json不需要处理
            int unzipTotal = 0;
            // JSON downloads report 0 unpacked files; only zips are extracted.
            if (fileType == EnumUtil.FileType.ZIP) {
                // 下载zip，需要解压
                unzipTotal = unzip();
            }
            Policy.getInstance().downloadSuccess(fileType, path, name, unzipTotal);
        }

        /**
         * Returns how many files were written; an IOException partway through stops extraction and
         * returns the count reached so far.
         */
        private int unzip() {
            int cnt = 0;
            long time = System.currentTimeMillis();
            LogUtil.debug("开始解压：" + path);
            try (ZipInputStream zin = new ZipInputStream(new FileInputStream(path));
                 BufferedInputStream bin = new BufferedInputStream(zin)) {
                try {
                    // The first entry is read and discarded without being extracted, so the loop
                    // starts with the second entry.
                    ZipEntry entry = zin.getNextEntry();    // folder
                    while ((entry = zin.getNextEntry()) != null) {
                        // 子目录条目跳过，其后的文件照常解压
                        if (entry.isDirectory())
                            continue;
                        // Entry names resolve against the SDK root, not the zip's directory.
                        File file = new File(m_rootPath, entry.getName());
                        // Entries whose canonical path leaves the root, such as "../x", are logged
                        // and skipped without counting.
                        if (!isInsideRoot(file)) {
                            LogUtil.debug(entry.getName() + " 解压失败 ");
                            continue;
                        }
                        if (!file.exists()) {
                            (new File(file.getParent())).mkdirs();
                        }
                        try (FileOutputStream fout = new FileOutputStream(file);
                             BufferedOutputStream bout = new BufferedOutputStream(
                                fout)) {
                            int b;
                            // bin reads through zin, which returns -1 at the end of the current
                            // entry, so this copies exactly one entry before getNextEntry moves
                            // on.
                            while ((b = bin.read()) != -1) {
                                bout.write(b);
                            }
                        }
                        cnt++;
                        LogUtil.debug(file + " 解压成功 ");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtil.debug("解压耗时：" + (System.currentTimeMillis() - time) + " ms");
            return cnt;
        }

        private boolean isInsideRoot(File file) throws IOException {
            // A separator is appended so that a sibling such as "/data/root2/f" does not pass a
            // prefix test against "/data/root".
            String base = new File(m_rootPath, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
    }

    // 计算文件的MD5值
    public static String getFileMD5(File file) {
        // Returns null for a null file, a directory or a missing file, and also when reading
        // fails.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the number positive, and %032x pads it, so a digest whose first byte is
        // 0x00 still yields 32 hex digits with leading zeros.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // 补足前导0，保持32位
        return String.format("%032x", bigInt);
    }


}
