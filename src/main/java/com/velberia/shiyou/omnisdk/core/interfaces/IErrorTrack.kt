package com.velberia.shiyou.omnisdk.core.interfaces

import android.content.Context
import com.velberia.shiyou.omnisdk.core.entity.EventBreadcrumb
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel

/**
 * 异常上报 对外接口
 */
interface IErrorTrack {

    /**
     * 初始化
     * @param context
     * @param option
     */
    fun initialize(context: Context, option: Map<String, Any>?)

    /**
     * 上报异常
     * @param ex
     * @param data
     */
    fun trackException(ex: Throwable, data: EventData? = null)

    /**
     * 发送消息
     * @param message
     * @param level
     * @param data
     */
    fun trackMessage(message: String, level: EventLevel, data: EventData? = null)

    /**
     * 发送事件
     * @param eventName
     * @param level
     * @param data
     */
    fun trackEvent(eventName: String, level: EventLevel, data: EventData? = null)

    /**
     * 标签数据信息
     * @param tags
     */
    fun setTagData(tags: Map<String, Any>)

    /**
     * 设置上下文数据
     * @param data
     */
    fun setContextData(data: Map<String, Any>)

    /**
     * 设置面包屑数据
     * @param breadcrumbs
     */
    fun setBreadcrumb(breadcrumbs: List<EventBreadcrumb>)

    /**
     * 设置用户信息
     * @param id
     * @param email
     * @param extra
     */
    fun setUser(id: String, email: String? = null, extra: Map<String, String>? = null)

    /**
     * 断开连接，释放资源
     */
    fun shutdown()
}
