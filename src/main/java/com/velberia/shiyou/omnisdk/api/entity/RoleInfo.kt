/*
 * Holds one game role's profile as a mutable data class whose every property is a String
 * defaulting to empty, so an instance can be built with no arguments and filled in field by field.
 * Numeric-looking values such as level, VIP level, balance and creation time are kept as text, so
 * no parsing or range check happens here. Being a data class, it gets value equality, copy and
 * toString over all eighteen properties.
 */
package com.velberia.shiyou.omnisdk.api.entity

import androidx.annotation.Keep

data class RoleInfo(

    /**
     * 游戏角色-用户唯一标识uid，cp自有渠道传值
     */
    @Keep
    var uid: String = "",

    /**
     * 游戏角色ID，cp自有渠道传值
     */
    @Keep
    var roleId: String = "",

    /**
     * 游戏角色等级，cp自有渠道传值
     */
    @Keep
    var roleLevel: String = "",

    /**
     * 游戏角色名，cp自有渠道传值
     */
    @Keep
    var roleName: String = "",

    /**
     * 设置角色职业，cp自有渠道传值
     */
    @Keep
    var roleType: String = "",

    /**
     * 游戏角色VIP，cp自有渠道传值
     */
    @Keep
    var roleVipLevel: String = "",

    /**
     * 角色形象，cp自有渠道传值
     */
    @Keep
    var roleFigure: String = "",

    /**
     * 角色创建时间，cp自有渠道传值
     */
    @Keep
    var roleCreateTime: String = "",

    /**
     * 角色所在服id，cp自有渠道传值
     */
    @Keep
    var serverId: String = "",

    /**
     * 角色所在服名称，cp自有渠道传值
     */
    @Keep
    var serverName: String = "",

    /**
     * 区服Id，cp自有渠道传值
     */
    @Keep
    var zoneId: String = "",

    /**
     * 区服名称，cp自有渠道传值
     */
    @Keep
    var zoneName: String = "",

    /**
     * 游戏内账号年龄，cp自有渠道传值
     */
    @Keep
    var accountAgeInGame: String = "",

    /**
     * 游戏内角色等级别名，cp自有渠道传值
     */
    @Keep
    var ageInGame: String = "",

    /**
     * 用户虚拟货币信息，cp自有渠道传值
     */
    @Keep
    var balance: String = "",

    /**
     * 游戏内性别，cp自有渠道传值
     */
    @Keep
    var gender: String = "",

    /**
     * 用户所属公会，cp自有渠道传值
     */
    @Keep
    var partyName: String = "",

    /**
     * 扩展字段，json格式的方式cp自有渠道传值
     */
    @Keep
    var ext: String = ""
)
