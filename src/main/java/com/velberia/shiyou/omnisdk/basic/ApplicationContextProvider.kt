/*
 * Stores the context Android hands to a ContentProvider in the static autoContext when the
 * provider is created, so other code can reach a Context without one being passed in. All of its
 * data operations do nothing and return null or 0.
 */
package com.velberia.shiyou.omnisdk.basic

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * 这里想到的一个方案能尽可能的获取到全局context
 * 1. 提供一个contentProvider Provider在application之前被运行
 * 2. 通过app的启动顺序,这里是可以拿到获取到context的
 */
class ApplicationContextProvider : ContentProvider() {
    companion object {
        @JvmField
        @SuppressLint("StaticFieldLeak")
        var autoContext: Context? = null
    }

    override fun onCreate(): Boolean {
        // autoContext stays null until the system calls onCreate, so code that reads it must
        // handle null.
        autoContext = this.context
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
