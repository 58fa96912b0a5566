/*
 * Exposes the account plugin's configuration, read from the SDK info, the current channel, the
 * loaded account plugins and shared preferences. The `by lazy` values are computed on first access
 * and then kept for the life of the process, so they reflect only the state at that moment. The
 * properties with `get()` read their source again on each access. The bind-tips counter in shared
 * preferences is shared state: `showBindTips` reads it and `addShowBindTipsTime` raises it.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

object ConfigUtil {
    /**
     * 国内运营使用的平台
     */
    val isCnPlatform by lazy { InitManager.instance.supportPlatform.let { it == SupportPlatform.OMNI_CN || it == SupportPlatform.XG } }

    /**
     * 当前渠道是否支持接入OMNI账号体系
     */
    val channelSupportAccountFunction by lazy {
        // With no channel loaded the result is false, and being lazy it stays false even if a
        // channel is set later.
        ChannelManager.instance.getChannel().let {
            if (it == null) {
                false
            } else {
                // One of the two login functions is enough to count as supporting the OMNI account
                // system.
                it.isSupported(ChannelFunctionName.SINGLETON_LOGIN.name) ||
                    it.isSupported(ChannelFunctionName.INTEGRATED_LOGIN.name)
            }
        }
    }

    /**
     * 当前渠道是否支持切换账号
     */
    val channelSupportSwitchAccountFunction by lazy {
        ChannelManager.instance.getChannel().let {
            if (it == null) {
                false
            } else {
                it.isSupported(ChannelFunctionName.SWITCH_ACCOUNT.name)
            }
        }
    }

    /**
     * 当前渠道账号体系引用的插件类型ID
     */
    val currentChannelAccountType by lazy { SDKInfo.omniChannelId.toSafeInt(0) }

    /**
     * 当前渠道的渠道模块名
     */
    val currentChannelModuleName by lazy { ChannelManager.instance.model?.channel_name ?: "" }

    /**
     * 账户插件 Map<插件类型ID，模块名>
     */
    val accountTypeIdAndModuleNameMap by lazy {
        // Inverts the plugin map, keying each module name by the type id held in the first part of
        // its value; if two plugins share an id, the one visited later overwrites the earlier.
        mutableMapOf<Int, String>().let { map ->
            PluginManager.instance
                .accountPlugins
                .onEach {
                    it.value.first.also { accountTypeId ->
                        map[accountTypeId] = it.key
                    }
                }
            map
        }
    }


    /**
     * 是否隐藏SDK登录界面（由CP自定义UI）
     */
    val cpCustomizedUi get() = SDKInfo.omniHideSdkLoginUI

    /**
     * SG按钮是否可用
     */
    val sgAvailable get() = !SDKInfo.omniHideEmailButton

    /**
     * 游客按钮是否可用
     */
    val guestAvailable get() = !SDKInfo.omniHideGuestButton

    /**
     * 是否显示弹出檫窗
     */
    val showBindTips get() =  !cpCustomizedUi && SharePreferenceUtils.getInt(timesKey, 0) < maxShowBindTipsTime
    /**
     * Adds one to the stored count. After three calls, starting from 0, `showBindTips` turns
     * false: counts 0, 1 and 2 still show the tips, and 3 hides them.
     */
    fun addShowBindTipsTime() {
        SharePreferenceUtils.putInt(timesKey, SharePreferenceUtils.getInt(timesKey, 0) + 1)
    }

    /**
     * Preference key shared by the read in `showBindTips` and the write in `addShowBindTipsTime`.
     */
    private val timesKey = "omni_account_already_show_bind_tips_time"
    private val maxShowBindTipsTime get() = 3
}
