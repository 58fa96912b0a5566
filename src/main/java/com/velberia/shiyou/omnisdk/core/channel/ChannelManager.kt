/*
 * Instantiates channel plugin classes named by ChannelEntity configs through reflection and keeps
 * them in a map keyed by channel_name, reached through a singleton held in SingletonHolder. Only
 * when exactly one class loads does load set channel and model; until then, or otherwise, they
 * stay null or unchanged.
 */
package com.velberia.shiyou.omnisdk.core.channel

import com.blankj.utilcode.util.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.manager.ChannelEntity

/**
 * 渠道类加载管理
 */
class ChannelManager private constructor()  {

    companion object {
        private const val TAG = "ChannelManager# "
        @JvmField
        val instance: ChannelManager = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    object SingletonHolder {
        val holder = ChannelManager()
    }

    /**
     * 渠道实例, 保存所有渠道支持的功能
     */
    private val channelMap = mutableMapOf<String, Channel>()

    /**
     * 当前使用的渠道
     */
    var channel: Channel? = null
        private set

    /**
     * 当前使用的渠道配置
     */
    var model: ChannelEntity? = null
        private set

    @Deprecated("Only be one channel alone", ReplaceWith("getChannel()"))
    fun getAllChannel(): Map<String, Channel> {
        return channelMap
    }

    @Deprecated("Only be one channel alone", ReplaceWith("getChannel()"))
    fun getChannel(channelName: String): Channel? {
        return channelMap[channelName]
    }

    /**
     * JvmName is needed because the public getter of the channel property already has the JVM
     * signature getChannel().
     */
    @JvmName("currentChannel")
    fun getChannel(): Channel? {
        return channel
    }
    internal fun load(channelEntity: List<ChannelEntity>) {
        channelEntity.forEach {
            val clazzName = it.class_name
            // A blank class_name falls back to the naming convention, e.g. channel_name "foo"
            // gives com.velberia.shiyou.omnisdk.channel.foo.OmniChannel.
            val clazz = if (clazzName.isNullOrEmpty()) {
                "com.velberia.shiyou.omnisdk.channel." + it.channel_name + ".OmniChannel"
            } else {
                it.class_name
            }

            //加载类错误暂时不影响其他渠道加载
            try {
                val channelImpl = ReflectUtils.reflect(clazz).newInstance().get<Channel>()
                // A repeated channel_name replaces the earlier instance, and the map is never
                // cleared, so calling load again adds to it.
                channelMap[it.channel_name] = channelImpl
            } catch (e: ClassNotFoundException) {
                // Failures are swallowed, leaving that channel out of the map.
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }

        //只支持一个渠道，这里直接获取Map中唯一的值，及其配置
        if (channelMap.size == 1) {
            // With two loaded entries, say a and b, the size check fails and channel stays null.
            channel = channelMap.values.first()
            // The config is the first list entry whose channel_name matches the one map key.
            model = channelEntity.first { it.channel_name == channelMap.keys.first() }
        }
    }

}
