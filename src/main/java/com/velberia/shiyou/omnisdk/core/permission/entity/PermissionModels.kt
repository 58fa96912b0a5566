package com.velberia.shiyou.omnisdk.core.permission.entity

/** The permission models core reads are the api's own classes of the same names. */
typealias PermissionModel = com.velberia.shiyou.omnisdk.api.entity.PermissionModel
typealias PermissionRationaleModel = com.velberia.shiyou.omnisdk.api.entity.PermissionRationaleModel
typealias PermissionRequestModel = com.velberia.shiyou.omnisdk.api.entity.PermissionRequestModel
