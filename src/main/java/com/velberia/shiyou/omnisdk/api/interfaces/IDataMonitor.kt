/*
 * Declares the data-reporting calls that a game makes as play progresses: loading, announcements,
 * role creation and login, levelling, virtual-currency flows, missions, feature use, payment and
 * custom events. Most calls carry the current RoleInfo. The four loading and announcement calls,
 * addCommonAttribute and onPayFinish take no role. The three mission calls share one signature,
 * and their param defaults to an empty string. Overrides inherit that default and cannot change
 * it. None of the calls returns a value or takes a callback, so a caller gets no sign of whether a
 * report was sent.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import androidx.annotation.NonNull

import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo

/**
 * 包描述：sdk 数据上报接口
 */
interface IDataMonitor {

    //游戏加载游戏数据
    fun onGameLoadConfig()

    //游戏加载游戏资源
    fun onGameLoadResource()

    //打开公告、活动，点击联系方式
    fun onOpenAnnouncement()

    //关闭公告、活动，关闭联系方式
    fun onCloseAnnouncement()

    //角色登陆
    fun onEnterGame(@NonNull role: RoleInfo)

    //欢迎玩法结束，或跳出，未完成欢迎玩法
    fun onNewUserMission(@NonNull role: RoleInfo)

    //人物创建
    fun onCreateRole(@NonNull role: RoleInfo)

    //人物升级
    fun onRoleLevelUp(@NonNull role: RoleInfo)

    //获得虚拟货币
    fun onVirtualCurrencyReward(
        @NonNull role: RoleInfo,
        rewardCount: Int,
        @NonNull rewardType: String,
        totalCount: Int,
        @NonNull channel: String,
        @NonNull reason: String,
        @NonNull param: String
    )

    //虚拟货币购买道具
    fun onVirtualCurrencyPurchase(
        @NonNull role: RoleInfo,
        itemCount: Int,
        @NonNull itemName: String,
        itemTotalPrice: Int,
        @NonNull currencyType: String
    )

    //虚拟货币消耗
    fun onVirtualCurrencyConsume(
        @NonNull role: RoleInfo,
        itemCount: Int,
        @NonNull currencyName: String,
        itemTotalPrice: Int,
        @NonNull itemName: String,
        surplus: Int,
        @NonNull reason: String
    )

    /**
     * 任务系统开始
     * 例如 : 主线任务 1-3 开始
     */
    fun onMissionBegin(
        @NonNull role: RoleInfo,
        @NonNull missionId: String,
        @NonNull missionName: String,
        chapterId: Int,
        missionType: Int,
        @NonNull param: String = ""
    )

    /**
     * 任务系统失败
     * 例如 : 主线任务 1-3 失败
     */
    fun onMissionFail(
        @NonNull role: RoleInfo,
        @NonNull missionId: String,
        @NonNull missionName: String,
        chapterId: Int,
        missionType: Int,
        @NonNull param: String = ""
    )

    /**
     * 任务系统成功
     * 例如 : 主线任务 1-3 成功
     */
    fun onMissionSuccess(
        @NonNull role: RoleInfo,
        @NonNull missionId: String,
        @NonNull missionName: String,
        chapterId: Int,
        missionType: Int,
        @NonNull param: String = ""
    )

    //私有功能使用
    fun onPrivateFunCodeUse(
        @NonNull role: RoleInfo,
        @NonNull funCode: String,
        @NonNull funName: String,
        @NonNull param1: String,
        @NonNull param2: String
    )

    //公共功能使用
    fun onPublicFunCodeUse(
        @NonNull role: RoleInfo,
        @NonNull funCode: String,
        @NonNull funName: String,
        @NonNull param1: String,
        @NonNull param2: String
    )

    /**
     * The only call that takes a bare key and value rather than event fields. Nothing here says
     * which later reports carry the pair or how a repeated key is handled.
     */
    fun addCommonAttribute(@NonNull key: String, @NonNull value: String)

    //下游走的是oppo游戏内计费的渠道
    fun onPayFinish(@NonNull orderInfo: PayInfo)

    //进入游戏计费游戏的数据统计接口
    fun dataConsumeEvent(role: RoleInfo, commodityCode: Int)

    //自定义事件上报统一接口
    fun onEvent(
        @NonNull role: RoleInfo,
        @NonNull page: String,
        @NonNull event: String,
        time: Int,
        @NonNull param: String
    )
}
