package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity

import androidx.annotation.NonNull

import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.ShareParam

/**
 * 包描述：sdk 社交相关行为接口
 */
interface ISocial {
    /**
     * 分享
     */
    fun share(activity: Activity, @NonNull channel: String, param: ShareParam, callback: ResponseCallback)

    /**
     * 邀请
     */
    fun invite(activity: Activity, @NonNull channel: String, @NonNull nick: String, callback: ResultCallback)

    /**
     * 获取社交信息
     */
    fun getSocialInfo(activity: Activity, @NonNull channel: String, callback: ResultCallback)

    /**
     * 获取社交好友信息
     */
    fun getFriendInfo(activity: Activity, @NonNull channel: String, callback: ResultCallback)
}
