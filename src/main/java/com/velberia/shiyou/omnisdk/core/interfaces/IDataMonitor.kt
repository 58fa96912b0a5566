/*
 * Declares game analytics reports, most keyed by a RoleInfo: generic and consume events, role
 * creation, game entry and level-up, missions, function-code use, virtual currency flows,
 * announcements and loading stages. Payment completion reports a PayInfo instead, and
 * addCommonAttribute records a key-value pair outside any single event.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo

interface IDataMonitor {
    fun onEvent(roleInfo: RoleInfo, eventId: String, eventName: String, quantity: Int, extraData: String)

    fun addCommonAttribute(k: String, v: String)

    /**
     * value is a bare Int with no currency type or item context, unlike the virtual currency
     * methods below.
     */
    fun dataConsumeEvent(roleInfo: RoleInfo, value: Int)

    fun onCreateRole(roleInfo: RoleInfo)
    fun onEnterGame(roleInfo: RoleInfo)
    fun onRoleLevelUp(roleInfo: RoleInfo)
    fun onPayFinish(payInfo: PayInfo)

    /**
     * Begin, success and fail share one signature, so the stage is chosen by which method is
     * called, while result remains a separate Int.
     */
    fun onMissionBegin(roleInfo: RoleInfo, missionId: String, missionName: String,
        missionType: Int, result: Int, extraData: String)

    fun onMissionSuccess(roleInfo: RoleInfo, missionId: String, missionName: String,
        missionType: Int, result: Int, extraData: String)

    fun onMissionFail(roleInfo: RoleInfo, missionId: String, missionName: String,
        missionType: Int, result: Int, extraData: String)

    /**
     * The public and private variants share one signature; isMall is passed as a String rather
     * than a Boolean.
     */
    fun onPublicFunCodeUse(roleInfo: RoleInfo, funId: String, funType: String,
        isMall: String, extraData: String)

    fun onPrivateFunCodeUse(roleInfo: RoleInfo, funId: String, funType: String,
        isMall: String, extraData: String)

    fun onOpenAnnouncement()
    fun onCloseAnnouncement()
    fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, virtualCurrency: Int,
        type: String, totalNum: Int, extraData: String)

    /**
     * Reward takes a reason and two extra strings, consume an item name, count and type, while
     * purchase takes only one extra string.
     */
    fun onVirtualCurrencyReward(roleInfo: RoleInfo, virtualCurrency: Int,
        type: String, totalNum: Int, reason: String, extraData: String, extraData1: String)

    fun onVirtualCurrencyConsume(roleInfo: RoleInfo, virtualCurrency: Int,
        type: String, totalNum: Int, itemName: String, itemCount: Int, itemType: String)

    fun onNewUserMission(roleInfo: RoleInfo)
    fun onGameLoadConfig()
    fun onGameLoadResource()
}
