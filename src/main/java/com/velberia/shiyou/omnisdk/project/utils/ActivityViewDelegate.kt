/*
 * Looks up an Activity's view from the property name on first read, using the base context to turn
 * a built resource name into an id and then calling findViewById. The result is kept for later
 * reads.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.app.Activity
import android.view.View
import com.velberia.shiyou.omnisdk.basic.camelToUnderscore
import com.velberia.shiyou.omnisdk.basic.getId
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 页面内生成的元素 委托对象，本质上就是通过 findViewById 方式获取元素，只不过通过委托的方式，减少代码编写 && 支持找到后的缓存
 * name 规则1为 [activityName_元素名称] 采用下划线风格命名
 * name 规则2为 [rootLayoutName_元素名称] 当上一个命名规则不满足项目时，可以增加自定义，由使用者保证不重复
 * @param T 元素类型 与视图定义一致
 * @param rootLayoutName 根布局名称
 */
class ActivityViewDelegate<T: View>(private val rootLayoutName: String = "")
    : ReadOnlyProperty<Activity,T> {

    /**
     * Cache of the found view; it stays null until a lookup succeeds, so a miss is retried on the
     * next read.
     */
    private var targetView: T? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        if (targetView == null) {
            targetView = try {
                val propertyName = property.name
                // A non-blank rootLayoutName replaces the Activity class name as the prefix.
                val name = if (!rootLayoutName.isBlank()) {
                    rootLayoutName + "_" + propertyName.camelToUnderscore()
                } else {
                    val activityName = thisRef::class.simpleName
                    activityName.camelToUnderscore() + "_" + propertyName.camelToUnderscore()
                }
                val baseContext = thisRef.baseContext
                val id = name.getId(baseContext)
                thisRef.findViewById(id)
            } catch (e: Exception) {
                null
            }
        }
        return targetView as T
    }

}
