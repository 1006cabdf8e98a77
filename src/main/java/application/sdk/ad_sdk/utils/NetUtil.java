/*
 * Sends SDK reports to the server: login, link clicks and online-time heartbeats. Each request
 * gathers fields into a map, joins them as URL-encoded key=value pairs, DES-encrypts the result
 * and posts it as the single form field param through HttpManager. Replies arrive on three
 * callbacks built in the constructor. The login reply chooses the ad platform and passes the JSON
 * to Policy, the heartbeat reply stores the access id, and the click reply is only logged. The
 * singleton is built when the class loads and reads SDK.getInstance().m_context, so SDK must
 * already hold its context by then.
 */
package application.sdk.ad_sdk.utils;

import application.sdk.ad_sdk.ADMgr;
import application.sdk.ad_sdk.EnumUtil;
import application.sdk.ad_sdk.Policy;
import application.sdk.ad_sdk.SDK;
import application.sdk.ad_sdk.net.HttpCallback;
import application.sdk.ad_sdk.net.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
    private static final NetUtil ourInstance = new NetUtil();

    public static NetUtil getInstance() {
        return ourInstance;
    }

    private HttpManager httpMgr;

    /**
     * Each callback is created once and reused for every request of its kind.
     */
    private HttpCallback m_loginCb;
    private HttpCallback m_heartCb;
    private HttpCallback m_clickCb;

    /**
     * Base URL from the sdk.server system property with "DbCore/" appended; the endpoint name is
     * added per request.
     */
    private String SERVER_URL = System.getProperty("sdk.server", "https://sdk-server.example/") + "DbCore/";

    private NetUtil() {
        httpMgr = new HttpManager(SDK.getInstance().m_context);
        initRegisters();
    }

    private void initRegisters() {
        initLoginRegister();
        initHeartRegister();
        initClickRegister();
    }

    // 拼接参数后DES加密
    public String parseParamString(Map<String,String> paramsMap) {
        String params = "";
        try{
            if(paramsMap != null ){
                if(paramsMap.size() > 0){
                    for(String key : paramsMap.keySet()){
                        params +=key+"="+ URLEncoder.encode(paramsMap.get(key),"UTF-8")+"&";
                    }
                    // Drops the trailing "&" left by the loop.
                    params=params.substring(0,params.length()-1);
                }
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cryt = "";
        try{
            cryt = new DesUtils("DES_KEY_PLACEHOLDER").encrypt(params);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cryt;
    }

    ///登录
    public void login(String appId){
        Map<String,String> param = new HashMap<String,String>();
        param.put("appId",appId);
        // The first call may run the full telephony, MAC and serial lookup in DeviceUtil.
        param.put("deviceId",DeviceUtil.getInstance().getDeviceId());
        param.put("country",DeviceUtil.getInstance().getUserLocation());
        param.put("mod",DeviceUtil.getDeviceModel());

        Map<String,String> data = new HashMap<String,String>();
        data.put("param", parseParamString(param));

        httpMgr.send(SERVER_URL + "Login", data, m_loginCb);
    }

    /// 重定向
    public void clickLink(String toAppId,String type){
        String appId = SDK.getInstance().appId;
        Map<String,String> param = new HashMap<String,String>();
        param.put("deviceId", DeviceUtil.getInstance().getDeviceId());
        param.put("appId",appId);
        // Combines the app id and placement type, e.g. appId "10" with type "banner" gives
        // "10_banner".
        param.put("pos",appId + "_" + type);
        param.put("to",toAppId);
        Map<String,String> data = new HashMap<String,String>();
        data.put("param", parseParamString(param));

        httpMgr.send(SERVER_URL + "LinkJump", data, m_clickCb);
    }

    ///在线时长汇报
    public void sendTime(int duration){
        LogUtil.debug("上传在线时长：" + duration + " S");
        Map<String,String> param = new HashMap<String,String>();
        param.put("deviceId", DeviceUtil.getInstance().getDeviceId());
        param.put("time",String.valueOf(duration));
        param.put("appId",SDK.getInstance().appId);
        // The access id comes from the previous heartbeat reply, via Policy.
        param.put("accId", Policy.getInstance().getAccessId());

        // The six counters below are read from ADMgr as strings.
        param.put("bannerReq",ADMgr.getInstance().getBannerReqTime());
        param.put("bannerShow",ADMgr.getInstance().getBannerShowTime());
        param.put("bannerClk",ADMgr.getInstance().getBannerOpenTime());
        param.put("videoReq",ADMgr.getInstance().getVideoReqTime());
        param.put("videoOpen",ADMgr.getInstance().getVideoOpenTime());
        param.put("videoSucc",ADMgr.getInstance().getVideoSuccessTime());

        Map<String,String> data = new HashMap<String,String>();
        data.put("param", parseParamString(param));
        httpMgr.send(SERVER_URL + "Access", data, m_heartCb);
    }

    //-----------------------------------------------------------------------------------------
    //-------------------------------------- 回调监听 -----------------------------------------
    //-----------------------------------------------------------------------------------------

    // 登录回调
    private void initLoginRegister(){
        // Guard so a second call cannot replace a callback already in use.
        if(m_loginCb != null)
            return;
        m_loginCb = new HttpCallback() {
            @Override
            public void onHttpError(String errMsg) {
                LogUtil.debug("请求登录失败 " + errMsg);
            }

            @Override
            public void onHttpComplete(String info) {
                LogUtil.debug("sdk登录成功 " + info);
                try{
                    JSONObject obj = new JSONObject(info);
                    // Only errCode 0 is treated as success; a reply without errCode is ignored.
                    if(obj.has("errCode")){
                        if(obj.getInt("errCode") == 0){
                            if(obj.has("adPlatform")){
                                EnumUtil.ADPlat type = EnumUtil.ADPlat.ADMOB;
                                // 1 selects ADMOB and 2 selects FACEBOOK; any other value keeps
                                // the ADMOB default.
                                switch (obj.getInt("adPlatform")){
                                    case 1:
                                        type = EnumUtil.ADPlat.ADMOB;
                                        break;
                                    case 2:
                                        type = EnumUtil.ADPlat.FACEBOOK;
                                        break;
                                }
                                ADMgr.getInstance().changeAdType(type);
                            }
                            // Policy receives the whole reply object, whether or not it contained
                            // adPlatform.
                            Policy.getInstance().setNetData(obj);
                        }else if(obj.has("errMsg")){
                            LogUtil.debug("错误：" + obj.getString("errMsg"));
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }

    private void initHeartRegister(){
        if(m_heartCb != null)
            return;
        m_heartCb = new HttpCallback() {
            @Override
            public void onHttpError(String errMsg) {
                LogUtil.debug("errMsg:" + errMsg);
            }

            @Override
            public void onHttpComplete(String info) {
                try{
                    JSONObject obj = new JSONObject(info);
                    // The stored id is sent as accId with the next sendTime report.
                    if(obj.has("accId")){
                        String accId = obj.getString("accId");
                        Policy.getInstance().setAccessId(accId);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
    }

    private void initClickRegister(){
        if(m_clickCb != null)
            return;
        m_clickCb = new HttpCallback() {
            @Override
            public void onHttpError(String errMsg) {
                LogUtil.debug("errMsg:" + errMsg);
            }

            @Override
            public void onHttpComplete(String info) {
                LogUtil.debug("点击事件返回数据:" + info);
            }
        };
    }



}
