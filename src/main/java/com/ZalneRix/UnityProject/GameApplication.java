/*
 * Initializes the Omni SDK in production mode once the application's base context is attached, but
 * only in the process whose name equals the package name, found by matching this pid against the
 * running app processes.
 */
package com.ZalneRix.UnityProject;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velberia.shiyou.omnisdk.api.OmniApplication;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.entity.InitParams;

import java.util.List;

public class GameApplication extends OmniApplication {
    /**
     * Returns the name of the running process whose pid equals this one, or null when the system
     * gives no list or no entry matches.
     */
    private String _getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String processName = null;
        if (null != processInfos) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        return processName;
    }

    private boolean _isMainProcess(Context context) {
        String currentProcessName = _getCurrentProcessName(context);
        String packageName = getPackageName();
        // TextUtils.equals treats a null name as unequal, so an unresolved process never counts as
        // the main one.
        return TextUtils.equals(currentProcessName, packageName);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Must come first: getPackageName, used by the main-process check, reads through the base
        // context that this call attaches.
        super.attachBaseContext(base);
        if (_isMainProcess(base)) {
            Log.i("attachBaseContext", "attachBaseContext");
//OmniGameSDK初始化
            InitParams initParams = new InitParams();
            //设置是否调试模式
            initParams.setDebug(false);
            initParams.setEnvironment("Production");
            OmniSDK.getInstance().initialize(initParams);
        }
    }
}
