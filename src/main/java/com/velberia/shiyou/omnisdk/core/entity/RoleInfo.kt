/*
 * Holds one game role's profile as eighteen mutable, non-null String fields, each marked @Keep so
 * shrinking tools leave it in place. Absent values are given as empty strings rather than null,
 * and numbers such as level, balance or day counts are also kept as text.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.annotation.Keep

/**
 * zoneId和zoneName表示当前角色所在的大区（或类似概念）的Id和名称
 * 字段不能为null，如果游戏里没有可以填空串
 */

data class RoleInfo(
        @Keep
        var uid: String, // 该角色所属用户的id, 允许为空串

        @Keep
        var roleId: String,  // 玩家所在服中的唯一ID

        @Keep
        var roleLevel: String, // 玩家当前等级
        @Keep
        var roleName: String, // 角色名

        @Keep
        var roleType: String,  // 玩家角色的职业信息,允许为空串

        @Keep
        var roleVipLevel: String, // 当前vip等级

        @Keep
        var roleFigure: String, // 头像

        @Keep
        var roleCreateTime: String, // 角色创建时间

        @Keep
        var serverId: String,    // 游戏内服务器的id

        @Keep
        var serverName: String,  // 游戏内服务器名

        @Keep
        var zoneId: String,   // 游戏内服务器大区的id

        @Keep
        var zoneName: String,  // 游戏内服务器大区名

        @Keep
        var accountAgeInGame: String,   // 账号在本游戏中注册的天数
        @Keep
        var ageInGame: String, // 角色在本游戏中生存的天数
        @Keep
        var balance: String, // 在游戏中当前角色的货币总数
         @Keep
        var gender: String, // 游戏里定义的性别


        @Keep
        var partyName: String, // 帮派名称
        @Keep
        var ext: String // 接入渠道方特有的附加信息
) {
        /**
         * Passes "" for all eighteen parameters, so an instance can be built empty and then filled
         * through the var setters. Fields like roleLevel or balance therefore start as "", not
         * "0".
         */
        constructor() : this("","","","","","","","","","","","","","","","","","")
}
