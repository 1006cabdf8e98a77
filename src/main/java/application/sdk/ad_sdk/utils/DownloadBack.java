/*
 * Callback contract for download results: success passes the file type, saved path and name, and
 * failure carries no details.
 */
package application.sdk.ad_sdk.utils;

import application.sdk.ad_sdk.EnumUtil;

public interface DownloadBack {
        void downloadSuccess(EnumUtil.FileType type, String path, String fileName);
        void downloadError();
}
