package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

/**
 * 根据name获取对应的资源id
 */
@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
object RIdUtils {

    /**
     * 获取资源ID
     * @param context Context
     * @param resourceName String 资源ID名称
     * @param rIdType String R.id类别
     * @return Int
     */
    private fun getIdentifier(context: Context, resourceName: String, rIdType: String): Int {
        // The lookup uses the app's own package name, so a resource from a library module is found
        // only once it is merged into the app. An unknown name or wrong type gives 0. The name
        // lookup is slower than reading an R field.
        return context.resources.getIdentifier(resourceName, rIdType, context.packageName)
    }

    /**
     * 获取 R.layout 的 ID
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getLayoutId(context: Context, name: String): Int {
        return getIdentifier(context, name, "layout")
    }

    /**
     * 获取 R.drawable 的 Id
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getDrawableId(context: Context, name: String): Int {
        return getIdentifier(context, name, "drawable")
    }

    /**
     * 获取 R.drawable 的 Drawable
     * @see getDrawableId
     * @param context Context
     * @param name String 资源ID名称
     * @return Drawable?
     */
    fun getDrawable(context: Context, name: String): Drawable? {
        // An unknown name gives id 0, and this call then throws Resources.NotFoundException. A
        // null return does not mean the name is missing.
        return ContextCompat.getDrawable(context, getDrawableId(context, name))
    }

    /**
     * 获取 R.string 的 Id
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getStringId(context: Context, name: String): Int {
        return getIdentifier(context, name, "string")
    }

    /**
     * 获取 R.string 的字符串
     * @see getStringId
     * @param context Context
     * @param name String 资源ID名称
     * @return String
     */
    fun getString(context: Context, name: String): String {
        // Id 0 from an unknown name throws Resources.NotFoundException. There is no empty-string
        // fallback here, unlike Int.getErrorString.
        return context.resources.getString(getStringId(context, name))
    }

    /**
     * 获取 R.id 的 Id
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getId(context: Context, name: String): Int {
        return getIdentifier(context, name, "id")
    }

    /**
     * 获取 R.color 的 Id
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getColorId(context: Context, name: String): Int {
        return getIdentifier(context, name, "color")
    }

    /**
     * 获取 R.color 的整数值
     * @see getColorId
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getColor(context: Context, name: String): Int {
        // An unknown name throws Resources.NotFoundException instead of returning a default color.
        return ContextCompat.getColor(context, getColorId(context, name))
    }

    /**
     * 获取 R.integer 的真实值
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getInt(context: Context, name: String): Int {
        // An unknown name throws Resources.NotFoundException. There is no default value.
        return context.resources.getInteger(getIdentifier(context, name, "integer"))
    }

    /**
     * 获取 R.dimen 的 ID
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getDimenId(context: Context, name: String): Int {
        return getIdentifier(context, name, "dimen")
    }

    /**
     * 获取 R.dimen 的真实值（单位：像素）
     * @see getDimenId
     * @param context Context
     * @param name String 资源ID名称
     * @return Float
     */
    fun getDimen(context: Context, name: String): Float {
        // Returns the value scaled for screen density, e.g. 16dp at density 2.0 gives 32.0. An
        // unknown name throws.
        return context.resources.getDimension(getDimenId(context, name))
    }


    /**
     * 获取 R.anim 的真实值
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getAnimId(context: Context, name: String): Int {
        return getIdentifier(context, name, "anim")
    }

    /**
     * 获取 R.style 的真实值
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getStyleId(context: Context, name: String): Int {
        return getIdentifier(context, name, "style")
    }

    /**
     * 获取 R.navigation 的真实值
     * @param context Context
     * @param name String 资源ID名称
     * @return Int
     */
    fun getNavigationId(context: Context, name: String): Int {
        return getIdentifier(context, name, "navigation")
    }


}
