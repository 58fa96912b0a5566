/*
 * Reports game and role events to several sinks. The four HotGame methods build form fields and
 * post them to the report host. The on* methods fill a RoleInfo for the Omni SDK and set user
 * properties through TASDK, and onReckonTime posts an online-time record for the last role that
 * entered the game. Every HTTP post goes through ReportReq, which runs HttpPost on a new thread
 * with a body from createLinkStringByGet, so callers never block and failures reach only the log.
 * Fields are read from the role JSON with getString, and a missing key ends the method at the
 * caught JSONException, skipping every later step.
 */
package com.ZenraRio.AllSdk.Implement;

import android.util.Log;

import com.ZenraRio.AllSdk.ASdkAgentBase;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMonitorAgent {

    private static final String signKey = "YOUR_SIGN_KEY";
    private static final String hgHost = "https://static.datareport.example/xdata/";
    private static final String reckonTimeUrl = "https://idle-as.datareport.example/game/kd/newsdk/router/h/YOUR_ROUTER_KEY/m/login/s/9001/p/89/f/reckonTime/";
    private static final int appid = 89;
    /**
     * The last role passed to onEnterGame; onReckonTime reads sdkuid from it and sends nothing
     * until it is set.
     */
    private static JSONObject userinfo;

    // 角色创建
    public static void HotGame_Register(JSONObject roleData) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("appid", appid + "");// sdk编号 如果存在多个应用
            // channel is the int from GetSdkType turned into text. GetInstance must already return
            // an agent, or this throws outside the JSONException catch.
            map.put("channel", ASdkAgentBase.GetInstance().GetSdkType() + "");//一级渠道
            map.put("sub_channel", ASdkAgentBase.GetInstance().GetSubChannelId());//二级渠道
            map.put("channel_accountname", roleData.getString("sdkuid"));
            map.put("scene", "0");//新用户来源 注册的时候传0
            // The sign field is the fixed signKey value, the same in every request in this class.
            map.put("sign", signKey);
            map.put("gs_id", roleData.getString("serverID"));//登录的服务器编号
            map.put("equip", "android");
            Log.i("DataMonitorAgent","HotGame_Register: " + map.toString());
            ReportReq(map,hgHost + "Login/open.php","HotGame_Register");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // 修改角色等级
    public static void HotGame_LevelUp(JSONObject roleData) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("appid", appid + "");// sdk编号 如果存在多个应用
            map.put("channel", ASdkAgentBase.GetInstance().GetSdkType() + "");//一级渠道
            map.put("sub_channel", ASdkAgentBase.GetInstance().GetSubChannelId());//二级渠道
            map.put("channel_accountname", roleData.getString("sdkuid"));
            // Adds role id, name and level to the registration fields; HotGame_ValidRole posts the
            // same set to a different endpoint.
            map.put("uid", roleData.getString("roleID"));
            map.put("uname", roleData.getString("roleName"));
            map.put("level", roleData.getString("roleLevel"));
            map.put("sign", signKey);
            map.put("gs_id", roleData.getString("serverID"));//登录的服务器编号
            map.put("equip", "android");
            Log.i("DataMonitorAgent","HotGame_LevelUp: " + map.toString());
            ReportReq(map,hgHost + "Login/uplevel.php", "HotGame_LevelUp");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    //新增激活角色数
    public static void HotGame_ValidRole(JSONObject roleData) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("appid", appid + "");// sdk编号 如果存在多个应用
            map.put("channel", ASdkAgentBase.GetInstance().GetSdkType() + "");//一级渠道
            map.put("sub_channel", ASdkAgentBase.GetInstance().GetSubChannelId());//二级渠道
            map.put("channel_accountname", roleData.getString("sdkuid"));
            map.put("uid", roleData.getString("roleID"));
            map.put("uname", roleData.getString("roleName"));
            map.put("level", roleData.getString("roleLevel"));
            map.put("sign", signKey);
            map.put("gs_id", roleData.getString("serverID"));//登录的服务器编号
            map.put("equip", "android");
            Log.i("DataMonitorAgent","HotGame_ValidRole: " + map.toString());
            ReportReq(map,hgHost + "event/report_valid.php","HotGame_ValidRole");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // 接口 登录上报
    public static void  HotGame_Login(JSONObject roleData) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("appid", appid + "");// sdk编号 如果存在多个应用
            map.put("channel", ASdkAgentBase.GetInstance().GetSdkType() + "");//一级渠道
            map.put("sub_channel", ASdkAgentBase.GetInstance().GetSubChannelId());//二级渠道
            map.put("channel_accountname", roleData.getString("sdkuid"));
            map.put("uid", roleData.getString("roleID"));
            map.put("uname", roleData.getString("roleName"));
            map.put("level", roleData.getString("roleLevel"));
            // Login is the only report that needs fuid; role data without it throws here and
            // nothing is posted.
            map.put("fuid", roleData.getString("fuid"));
            map.put("sign", signKey);
            map.put("gs_id", roleData.getString("serverID"));//登录的服务器编号
            map.put("equip", "android");
            Log.i("DataMonitorAgent","HotGame_Login: " + map.toString());
            ReportReq(map, hgHost + "Login/login.php","HotGame_Login");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts getParams as a form-encoded body and returns the response lines joined with no
     * separators, since readLine strips line ends. The body bytes use the platform default
     * charset, and Content-Length counts bytes, not characters. An HTTP error status makes
     * getInputStream throw IOException to the caller.
     */
    public static String HttpPost(String getParams,String url) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection(); // 打开连接
        urlConnection.setRequestMethod("POST"); // 设置请求方式
        urlConnection.setDoInput(true);  //入参
        urlConnection.setDoOutput(true); //出参
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); // 设置发送数据的格式
        urlConnection.setRequestProperty("Charset", "utf-8"); // 设置发送数据的格式
        Log.i("DataMonitorAgent","JsonToGetParams222: " + getParams);
        byte[] data = getParams.getBytes();
        urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length)); // 设置发送数据的格式
        StringBuffer buffer = new StringBuffer();
        //关闭IO流, 关闭连接
        try {
            try (OutputStream outStream = urlConnection.getOutputStream()) {
                outStream.write(data);
                outStream.flush();
            }
            // Reading the input stream waits for the reply; the finally below disconnects even
            // when either stream throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String line="";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            }
        } finally {
            urlConnection.disconnect();
        }
        String response = buffer.toString();
        System.out.println("response: " + response);

        return response;
    }

    public static void ReportReq(final Map<String, String> data, final String url, final String type) {
        // Each report gets its own thread, which keeps network work off the caller's thread;
        // nothing joins it, so the caller never learns the outcome and errors end in the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resp =  HttpPost(createLinkStringByGet(data),url);
                    Log.i("DataMonitorAgent",type +" resp " + resp);
                } catch (Exception e) {
                    Log.i("DataMonitorAgent",type +" fail222!!");
                    e.printStackTrace();
                }
            }
        }).start();

    }

    //生成get请求参数
    public static String createLinkStringByGet(Map<String, String> params) throws UnsupportedEncodingException {
        //把参数名排序加入list
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting fixes the order of the keys, so {b="x y", a="1"} gives a=1&b=x+y. Only values
        // are URL-encoded, with a space becoming +, and keys go in raw. An empty map gives an
        // empty string, and a null value makes URLEncoder throw NullPointerException.
        Collections.sort(keys);
        String linkString="";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);

            String value = URLEncoder.encode(params.get(key) ,"UTF-8");

            // The last pair gets no trailing ampersand.
            if (i == keys.size() - 1) {
                linkString = linkString + key + "=" + value;
            } else {
                linkString = linkString + key + "=" + value + "&";
            }
        }
        return linkString;
    }

    /**
     * Reports role creation to the Omni SDK, then logs the account in with TASDK, sets the
     * last-login role properties and sets the account id once.
     */
    public static void onCreateRole(JSONObject roleData){
        try {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setUid(roleData.getString("sdkuid"));
            roleInfo.setRoleId(roleData.getString("roleID"));
            roleInfo.setRoleLevel(roleData.getString("roleLevel"));
            roleInfo.setRoleName(roleData.getString("roleName"));
            roleInfo.setServerId(roleData.getString("serverID"));   //从sdk获取大区ID之后传入进来
            roleInfo.setServerName(roleData.getString("serverName"));
            // The zone fields reuse serverID and serverName; this role data supplies no separate
            // zone values.
            roleInfo.setZoneId(roleData.getString("serverID"));  //从sdk获取小区ID之后传入进来
            roleInfo.setZoneName(roleData.getString("serverName"));
            // roleCreateTime is required as well; role data without it throws before any SDK call,
            // so nothing is reported.
            roleInfo.setRoleCreateTime(roleData.getString("roleCreateTime"));

            Log.i("DataMonitorAgent","onCreateRole: " + roleInfo.toString());
            //实下述统计接口
            OmniSDK.getInstance().onCreateRole(roleInfo);

            TASDK.GetInstance().login(roleData.getString("sdkuid"));
            //上传活跃角色信息
            JSONObject jRoleInfo = new JSONObject();
            jRoleInfo.put("last_login_role_id", roleData.getString("roleID")); //设置角色id
            jRoleInfo.put("last_login_role_name", roleData.getString("roleName"));//设置角色名
            TASDK.GetInstance().user_set(jRoleInfo);
            //上传注册角色信息
            JSONObject userSetOnce = new JSONObject();
            userSetOnce.put("#account_id", roleData.getString("sdkuid"));
            TASDK.GetInstance().user_setOnce(userSetOnce);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * roleData is stored before any parsing, so even an object missing keys becomes the user for
     * later onReckonTime calls.
     */
    public static void onEnterGame(JSONObject roleData)
    {
        userinfo = roleData;
        try {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setUid(roleData.getString("sdkuid"));
            roleInfo.setRoleId(roleData.getString("roleID"));
            roleInfo.setRoleLevel(roleData.getString("roleLevel"));
            roleInfo.setRoleName(roleData.getString("roleName"));
            roleInfo.setServerId(roleData.getString("serverID"));   //从sdk获取大区ID之后传入进来
            roleInfo.setServerName(roleData.getString("serverName"));
            roleInfo.setZoneId(roleData.getString("serverID"));  //从sdk获取小区ID之后传入进来
            roleInfo.setZoneName(roleData.getString("serverName"));
            roleInfo.setRoleCreateTime(roleData.getString("roleCreateTime"));

            Log.i("DataMonitorAgent","onEnterGame: " + roleInfo.toString());
            //实下述统计接口
            OmniSDK.getInstance().onEnterGame(roleInfo);//进入游戏

            // Runs before the TASDK steps, so the playgame online-time post goes out even if a
            // later getString fails; it reads the userinfo stored above.
            onReckonTime("playgame");//游戏在线时长

            TASDK.GetInstance().login(roleData.getString("sdkuid"));
            // Unlike onCreateRole, this also tracks role_login after the login call.
            TASDK.GetInstance().track("role_login");//进入游戏

            //上传活跃角色信息
            JSONObject jRoleInfo = new JSONObject();
            jRoleInfo.put("last_login_role_id", roleData.getString("roleID"));//设置角色id
            jRoleInfo.put("last_login_role_name", roleData.getString("roleName"));//设置角色名
            TASDK.GetInstance().user_set(jRoleInfo);
            //上传注册角色信息
            JSONObject userSetOnce = new JSONObject();
            userSetOnce.put("#account_id", roleData.getString("sdkuid"));
            TASDK.GetInstance().user_setOnce(userSetOnce);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports only to the Omni SDK; no TASDK or HTTP step follows.
     */
    public static void onRoleLevelUp(JSONObject roleData) {
        try {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setUid(roleData.getString("sdkuid"));
            roleInfo.setRoleId(roleData.getString("roleID"));
            roleInfo.setRoleLevel(roleData.getString("roleLevel"));
            roleInfo.setRoleName(roleData.getString("roleName"));
            roleInfo.setServerId(roleData.getString("serverID"));   //从sdk获取大区ID之后传入进来
            roleInfo.setServerName(roleData.getString("serverName"));
            roleInfo.setZoneId(roleData.getString("serverID"));  //从sdk获取小区ID之后传入进来
            roleInfo.setZoneName(roleData.getString("serverName"));
            roleInfo.setRoleCreateTime(roleData.getString("roleCreateTime"));

            Log.i("DataMonitorAgent","onRoleLevelUp: " + roleInfo.toString());
            //实下述统计接口
            OmniSDK.getInstance().onRoleLevelUp(roleInfo);//角色升级
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static void onReckonTime(String type) {
        try {
            // An empty sdkuid returns quietly. An absent sdkuid makes getString throw
            // JSONException, which the catch only prints, so a stored role without sdkuid also
            // sends nothing.
            if(userinfo==null || "".equals(userinfo.getString("sdkuid"))){
                return;
            }

            Map<String, String> map = new HashMap<>();
            map.put("uid", userinfo.getString("sdkuid"));
            map.put("type", type);
            map.put("platform", "android");
            Log.i("DataMonitorAgent","onReckonTime: " + map.toString());
            // This post carries only uid, type and platform, with no appid or sign, and goes to
            // reckonTimeUrl rather than the report host.
            ReportReq(map, reckonTimeUrl,"onReckonTime");
        }catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
