/*
 * Holds the promotion and heartbeat policy that arrives as a server JSON object in setNetData. Its
 * keys carry the heartbeat sequence, channel id, per-link weights, feature switches with the ad
 * platform, and the link file. The link file is downloaded or read from cache and parsed into
 * LinkInfo entries, whose zip packages are then checked and fetched. The download callbacks feed
 * back into parsing and checking, and setRandomLink picks the current link by weight. A HeartTick
 * thread, started and stopped under this object's lock, waits through the sequence, reports the
 * accumulated online time and clears ADMgr's counters.
 */
package application.sdk.ad_sdk;

import application.sdk.ad_sdk.utils.DeviceUtil;
import application.sdk.ad_sdk.utils.FileUtil;
import application.sdk.ad_sdk.utils.LocalData;
import application.sdk.ad_sdk.utils.LocalKey;
import application.sdk.ad_sdk.utils.LogUtil;
import application.sdk.ad_sdk.utils.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Policy {

    private IPolicyListener policyListener;
    private String m_accessId = null;   // 渠道号

    private String m_curLinkId;

    private boolean openLink = false;   // 导流开关
    private boolean playVideo = false;  // 视频播放开关

    private HeartTick m_heartTick = null;
    /**
     * Seconds per interval: entry i is the wait before report i+1, and the last entry repeats once
     * the sequence runs out.
     */
    private int[] heartVec;             // 心跳序列
    private int m_sumWeight = -1;
    private long sendTime = 0;          // 最后一次发送时间戳
    private long pauseTime = 0;         // 最后一次暂停时间戳
    /**
     * Number of reports sent since the last reset; it picks the current interval and how many
     * intervals getOnlineTime adds up.
     */
    private int index = 0;
    private Map<String, LinkInfo> linkInfoMap = new HashMap<>();        // 推广信息
    private Map<String, Integer> linkWeightMap = new TreeMap<String, Integer>();  // 推广权重
    /**
     * Link ids whose zip download is pending, so checkLinkRes does not start a second download for
     * the same id; an id is removed on success or failure.
     */
    private Set<String> downSet = ConcurrentHashMap.newKeySet();   // 下载中的资源包

    private static final Policy ourInstance = new Policy();

    public static Policy getInstance() {
        return ourInstance;
    }

    private Policy() {
    }

    public void setPolicyListener(IPolicyListener listener) {
        this.policyListener = listener;
    }

    /***
     * 广告策略初始化
     * @param netData
     */
    public void setNetData(JSONObject netData) {
        // Order matters: accPlane comes before accId so a changed id restarts the heartbeat with
        // the new sequence, and linkWeight before linkFile so a cached link file can drop this
        // app's own key from the weights. One try covers every step, so an exception skips the
        // keys after it.
        try {
            if (netData.has("accPlane"))
                parseHeart(netData.getString("accPlane"));
            if (netData.has("accId"))
                setAccessId(netData.getString("accId"));
            if (netData.has("linkWeight"))
                parseLinkWeight(netData.get("linkWeight"));
            if (netData.has("userData"))
                parseExtra(netData.getString("userData"));
            if (netData.has("linkFile"))
                setLinkFile(netData.getString("linkFile"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAccessId(String id) {
        // The heartbeat restarts from zero only when the id differs, including the first id;
        // repeating the same id leaves it running.
        if(m_accessId == null || !m_accessId.equals(id)) {
            m_accessId = id;
            startTick(true);
        }
    }

    public String getAccessId() {
        return m_accessId;
    }

    /***
     * 解析心跳序列数据
     * @param accPlane  心跳序列数据
     */
    private void parseHeart(String accPlane) {
        // For example "30,60,120" gives [30,60,120]; a non-numeric entry throws
        // NumberFormatException before heartVec is assigned, so the previous sequence stays.
        String[] values = accPlane.split(",");
        // 每次按新序列长度建数组，填好后再替换
        int[] vec = new int[values.length];
        int temp = 0;
        for (String v : values) {
            vec[temp] = Integer.parseInt(v);
            temp++;
        }
        heartVec = vec;
    }

    private void setLinkState(boolean isopen) {
        openLink = isopen;
        if(policyListener != null)
            policyListener.setLinkState(isopen);
    }
    private void setPlayVideo(boolean isplay) {
        playVideo = isplay;
        if(policyListener != null)
            policyListener.setVideoState(isplay);
    }

    public boolean getLinkState() {
        return openLink;
    }
    public boolean getVideoState() {
        return playVideo;
    }

    private void resetTime() {
        // The first interval starts now, so a resume in it goes on with the rest of it.
        sendTime = System.currentTimeMillis();
        pauseTime = 0;
        index = 0;
    }

    /***
     * 开始计时上报，不重置心跳序列
     * @param isnew true 重置心跳序列
     */
    public synchronized void startTick(boolean isnew) {
        // Stopping first keeps a single HeartTick running and records pauseTime for the resume
        // branch. A new start waits the full heartVec[0]; with no sequence, no thread starts in
        // either branch.
        stopTick();
        // 先暂停再重置
        if (isnew) {
            resetTime();
            if (heartVec != null) {
                m_heartTick = new HeartTick(-1);
                new Thread(m_heartTick).start();
            }
        } else if (heartVec != null) {
            // 继续剩余的心跳间隔
            int realLen = heartVec.length;
            int oIndex = index;
            if (oIndex >= (realLen - 1))
                oIndex = heartVec.length - 1;
            // Example: with heartVec [30,60,120] and index 1, a pause 20 s after the last send
            // gives 60000 - 20000 = 40000 ms. A result of zero or less is ignored by HeartTick,
            // which then waits a full interval.
            long timeLen = heartVec[oIndex] * 1000 - (pauseTime - sendTime);
            if (heartVec != null) {
                m_heartTick = new HeartTick(timeLen);
                new Thread(m_heartTick).start();
            }
        }
    }

    /***
     * 停止计时上报
     */
    public synchronized void stopTick() {
        // pauseTime changes only while a tick is running, so a second stop keeps the first pause
        // time.
        if (m_heartTick != null) {
            LogUtil.debug("切到后台，暂停发送时长");
            pauseTime = System.currentTimeMillis();
            m_heartTick.stopTick();
            m_heartTick = null;
        }
    }
    /*****
     * 设置推广策略文件链接
     * @param filePath  推广策略文件连接
     */
    public void setLinkFile(String filePath) {
        // LINK_VERSION is written by downloadSuccess. A changed value or a missing local file
        // triggers a download, whose success callback parses the file; otherwise the cached file
        // is parsed right away.
        String oldVersion = LocalData.getInstance().getStringValue(LocalKey.LINK_VERSION);
        if (oldVersion == null || !oldVersion.equals(filePath) || !FileUtil.getInstance().checkLinkJsonExist())
        {
            LogUtil.debug("下载推广策略文件");
            FileUtil.getInstance().downLoadLinkJson(filePath);
        } else {
            parseLinkJson(FileUtil.getInstance().getLinkJsonPath());
        }

    }

    /***
     * 解析扩展配置
     * @param netData
     */
    private void parseExtra(String netData) {
        // userData holds its own JSON text. adPlatform 1 selects ADMOB, 2 selects FACEBOOK, and
        // any other integer falls back to ADMOB.
        try {
            JSONObject nodes = new JSONObject(netData);
            if (nodes.has("playVideo"))
                setPlayVideo(nodes.getBoolean("playVideo"));
            if (nodes.has("openLink"))
                setLinkState(nodes.getBoolean("openLink"));
            if(nodes.has("adPlatform")) {
                EnumUtil.ADPlat adType;
                switch (nodes.getInt("adPlatform")) {
                    case 1:  adType = EnumUtil.ADPlat.ADMOB;    break;
                    case 2:  adType = EnumUtil.ADPlat.FACEBOOK; break;
                    default: adType = EnumUtil.ADPlat.ADMOB;    break;
                }
                ADMgr.getInstance().changeAdType(adType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 解析推广权重
     * @param object
     */
    private void parseLinkWeight(Object object) {
        // Entries are added or overwritten, so keys from earlier calls that are missing here stay.
        // A non-integer weight is logged and skipped. The TreeMap keeps keys sorted, so
        // setRandomLink walks them in a fixed order.
        JSONObject linkAllWeight = (JSONObject) object;
        Iterator<String> iter = linkAllWeight.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            int weight;
            try {
                weight = linkAllWeight.getInt(key);
                LogUtil.debug("策略ID：" + key + " 权重：" + weight);
                linkWeightMap.put(key, weight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 解析推广策略文件(自定义推广策略Json文件)
     * @param path  文件路径
     */
    public void parseLinkJson(String path) {
        LogUtil.debug("解析推广json文件");
        String json = "";
        // If reading fails, json stays empty and the JSONObject constructor throws, so no entries
        // are added, but checkLinkRes and loadLinkSuccess still run.
        try {
            File file = new File(path);
            Reader isr = new InputStreamReader(new FileInputStream(file), "utf-8");
            StringBuffer sb = new StringBuffer();
            int ch = 0;
            while ((ch = isr.read()) != -1) {
                sb.append((char) ch);//将字符放到StringBuffer
            }
            isr.close();
            json = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONObject strJson = new JSONObject(json);
            Iterator<String> iter = strJson.keys();
            String myAppId = SDK.getInstance().appId;
            while (iter.hasNext()) {
                String key = iter.next();
                // 过滤自身
                JSONObject secJson = (JSONObject) strJson.get(key);
                // Entries without appId are ignored; entries are added or replaced, and
                // linkInfoMap is never cleared here.
                if (secJson.has("appId")) {
                    String appId = secJson.getString("appId");
                    if (!myAppId.equals(appId)) {
                        LinkInfo linkInfo = new LinkInfo(key);
                        linkInfo.setGameId(appId);
                        if (secJson.has("md5"))
                            linkInfo.setZipMd5(secJson.getString("md5"));
                        if (secJson.has("url"))
                            linkInfo.setLinkUrl(secJson.getString("url"));
                        if (secJson.has("pkgName"))
                            linkInfo.setPkgName(secJson.getString("pkgName"));
                        if (secJson.has("imgCount"))
                            linkInfo.setImgCount(secJson.getInt("imgCount"));
                        linkInfoMap.put(key, linkInfo);
                    } else {
                        // 除去自身
                        if(linkWeightMap != null && linkWeightMap.containsKey(key)) {
                            linkWeightMap.remove(key);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        checkLinkRes();
        if(policyListener != null)
            policyListener.loadLinkSuccess();
    }

    /***
     * 检查推广文件
     */
    private synchronized void checkLinkRes()
    {
        // 缺失或MD5不符的资源包下载一次
        for (LinkInfo linkInfo : linkInfoMap.values()) {
            // Synchronized so that the check and the add to downSet happen together for each id;
            // the method ends by re-picking the current link.
            String linkId = linkInfo.getLinkId();
            if (!downSet.contains(linkId) && !FileUtil.getInstance().checkZip(linkId + ".zip", linkInfo.getZipMd5())) {
                downSet.add(linkId);
                FileUtil.getInstance().downLoadZip(linkId);
            }
        }
        setRandomLink();
    }


    /***
     * id获取推广信息
     * @param linkId 获取推广id
     * @return
     */
    public LinkInfo getLinkInfoById(String linkId) {
        if(linkInfoMap.containsKey(linkId)) {
            return linkInfoMap.get(linkId);
        }
        return null;
    }


    /***
     * 资源下载成功处理
     * @param linkId 策略id
     */
    public void downLinkSuccess(String linkId) {
        // A finished package becomes current only when no link has been picked yet.
        if(m_curLinkId == null)
            m_curLinkId = linkId;
        if(policyListener != null)
            policyListener.loadLinkSuccess();
    }

    /***
     * 获取导流位置对应的id
     * @return
     */
    public String getLinkId() {
        // A new link is picked on each call, so two calls can return different ids. The result is
        // null when nothing is picked or when a weighted id has no LinkInfo.
        setRandomLink();
        if(m_curLinkId != null) {
            LinkInfo linkInfo = getLinkInfoById(m_curLinkId);
            if(linkInfo != null) {
                return linkInfo.getLinkId();
            }
        }
        return null;
    }

    public String getAllLinkInfo() {
        // Builds one JSON object keyed by link id, each value coming from toJsonObj.
        JSONObject jsonObject = new JSONObject();
        try {
            for(LinkInfo link : linkInfoMap.values()) {
                jsonObject.put(link.getLinkId(), link.toJsonObj());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return jsonObject.toString();
    }

    /***
     * 按权重随机选取导流id
     */
    public void setRandomLink() {
        // The sum is computed on each pick, so changed or removed weights count. random is 1..sum.
        int weight = 0;
        for (Integer value : linkWeightMap.values()) {
            weight += value;
        }
        m_sumWeight = weight;
        // A zero sum becomes bound 1, so nextInt gets a valid argument and random is 1.
        int random = new Random().nextInt(Math.max(m_sumWeight, 1)) + 1;
        int temp = 0;
        String linkId = "";
        // Example: weights {"a":3,"b":5} give sum 8. With no current link and random 5, "a"
        // reaches 3 < 5 and "b" reaches 8 >= 5, so "b" is picked.
        for(Map.Entry<String, Integer> entry : linkWeightMap.entrySet())
        {
            temp += entry.getValue();
            linkId = entry.getKey();
            if(m_curLinkId != null && m_curLinkId.equals(linkId))
            {
                // The current link never ends the walk: with current "a" and random 2, the walk
                // goes on to "b". If the current link is the last key and random falls in its
                // range, the walk ends on it again.
                continue;
            }
            if(temp >= random) {
                break;
            }
        }
        // An empty weight map leaves linkId empty, so m_curLinkId keeps its value.
        if(linkId != "")
            m_curLinkId = linkId;
        LogUtil.debug("随机获得推广ID = " + m_curLinkId);
    }

    public void touchGameId(String appId, String type) {
        // 查找appid对应的id
        LogUtil.debug("点击游戏Id " + appId + " 界面 " + type);
        for(LinkInfo linkInfo : linkInfoMap.values()) {
            if(linkInfo != null) {
                // Only the first entry with a matching appId is used; the click is reported before
                // the app or link is opened.
                if(appId.equals(linkInfo.getGameId())) {
                    LogUtil.debug("跳转 appId " + appId);
                    // 先上报数据
                    NetUtil.getInstance().clickLink(appId, type);
                    DeviceUtil.openApplication(linkInfo.getPkgName(), linkInfo.getLinkUrl());
                    break;
                }
            }
        }
    }

    /***
     * 资源下载成功回调
     * @param fileType      文件类型
     * @param filePath      文件路径
     * @param fileName      文件名
     * @param imgCount      图片数量
     */
    public void downloadSuccess(EnumUtil.FileType fileType, String filePath, String fileName, int imgCount) {
        LogUtil.debug("资源下载成功：" + filePath + " 名字: " + fileName);
        // For JSON, fileName is stored as the new LINK_VERSION for setLinkFile to compare against
        // next time.
        if(fileType == EnumUtil.FileType.JSON) {
            // 记录版本
            LocalData.getInstance().setValue(LocalKey.LINK_VERSION, fileName);
            parseLinkJson(filePath);
        } else if (fileType == EnumUtil.FileType.ZIP) {
            // For ZIP, fileName is the link id, and its image count is also saved in LocalData
            // under that id.
            LinkInfo linkInfo = getLinkInfoById(fileName);
            if(linkInfo != null)
                linkInfo.setImgCount(imgCount);
            // 记录图片数量
            LocalData.getInstance().setValue(fileName, imgCount);
            downLinkSuccess(fileName);
            try {
                // Removing the id before checkLinkRes lets a package that still fails its md5
                // check be downloaded again; the check also re-picks the current link.
                downSet.remove(fileName);
                checkLinkRes();
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }

    /***
     * 资源下载失败回调，资源包在下次检查时重新下载
     * @param fileName      文件名
     */
    public void downloadFail(String fileName) {
        // Once removed, the next checkLinkRes call starts the download again.
        downSet.remove(fileName);
    }

    // 推广信息
    private class LinkInfo {
        private String linkId;
        private String appId;
        private String linkUrl;
        private String zipMd5;
        private String pkgName;
        private int imgCount;
        private JSONObject jsonObject;
        private String  imgUrl = "https://cdn.example/Link/";

        public LinkInfo(String linkId) {
            this.linkId = linkId;
        }

        public LinkInfo(String linkId, String appId, String zipMd5, String linkUrl, String pkgName) {
            this.linkId = linkId;
            this.appId = appId;
            this.zipMd5 = zipMd5;
            this.linkUrl = linkUrl;
            this.pkgName = pkgName;
        }

        public void setLinkId(String linkId) {
            this.linkId = linkId;
        }
        public void setGameId(String appId) {
            this.appId = appId;
        }
        public void setZipMd5(String zipMd5) {
            this.zipMd5 = zipMd5;
        }
        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
        public void setPkgName(String pkgName) {this.pkgName = pkgName;}

        public void setImgCount(int count) {
            LogUtil.debug("策略："+ linkId + " 动画资源数量：" + count);
            this.imgCount = count;
        }

        public String getGameId() {
            return appId;
        }
        public String getZipMd5() {
            return zipMd5;
        }
        public String getLinkId() {
            return linkId;
        }
        public String getLinkUrl() {
            return linkUrl;
        }
        public String getPkgName() {
            return pkgName;
        }
        public int getImgCount() {
            return imgCount;
        }

        /**
         * Joins the FileUtil root path and the link id with the platform separator.
         */
        public String getImgPath() {
            String imagePath = FileUtil.getInstance().getRootPath();
            return new StringBuilder(imagePath).append(File.separator).append(linkId).toString();
        }

        public JSONObject toJsonObj() {
            // Built once and cached, so later setter calls such as setImgCount do not change the
            // returned object.
            if(jsonObject == null) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("linkId", linkId);
                    jsonObject.put("appId", appId);
                    jsonObject.put("imgCount", imgCount);
                    jsonObject.put("imgUrl", imgUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }
    }

    /**
     * Runs on its own thread. Each loop waits, increments index, reports the total online time and
     * clears ADMgr's counters. A positive lastCacheTime replaces only the first wait. After
     * stopTick, a thread that is already waiting finishes that wait without sending.
     */
    private class HeartTick implements Runnable {
        /**
         * Volatile so that a stopTick call from another thread is seen by the loop and by the
         * check under the lock.
         */
        private volatile boolean m_running = true;
        /**
         * First wait in milliseconds; zero or less means the sequence interval is used.
         */
        private long lastCacheTime = -1;
        private int _index = 0;

        public HeartTick(long cacheTime) {
            lastCacheTime = cacheTime;
        }

        /**
         * Example: with [30,60,120] and index 5, the total is 30+60+120+120+120 = 450 seconds,
         * since indexes past the end reuse the last entry.
         */
        private int getOnlineTime() {
            int realLen = heartVec.length;
            int totalTime = 0;
            for (int i = 0; i < index; i++) {
                if (i < realLen) {
                    totalTime += heartVec[i];
                } else {
                    totalTime += heartVec[realLen - 1];
                }
            }
            return totalTime;
        }

        @Override
        public void run() {
            while (m_running) {
                try {
                    _index = index;
                    // The resume wait is used once and then reset, so later loops follow the
                    // sequence.
                    if(lastCacheTime > 0) {
                        Thread.sleep(lastCacheTime);
                        lastCacheTime = -1;
                    } else {
                        // Past the end the last interval repeats; index 4 with three entries waits
                        // 120 s.
                        if (_index >= (heartVec.length - 1))
                            _index = heartVec.length - 1;
                        // heartVec is read on each loop, so a sequence from parseHeart takes
                        // effect at the next wait.
                        Thread.sleep(heartVec[_index] * 1000);
                    }
                    // stopTick and resetTime hold the same lock, so a stopped thread sends nothing
                    synchronized (Policy.this) {
                        if (!m_running)
                            break;
                        // Incrementing before getOnlineTime makes the first report with
                        // [30,60,120] send 30.
                        index++;
                        sendTime = System.currentTimeMillis();
                        NetUtil.getInstance().sendTime(getOnlineTime());
                        // 清理广告计时
                        ADMgr.getInstance().clearAdCacheTime();
                    }
                } catch (Exception e) {
                    // Any exception, interruption included, is logged, and the loop goes on while
                    // m_running is true.
                    e.printStackTrace();
                }
            }
        }

        public void stopTick() {
            m_running = false;
        }
    }
}
