package com.velberia.shiyou.omnisdk.core.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

private val TAG = "SDKDatabase# "

/**
 * Only the values are blanked and the column stays, so the schema is the same at version 2.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Clear stored passwords
        database.execSQL("UPDATE `user` SET password = '';")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Column names, types, NOT NULL flags and the primary key must match the OrderTrade entity
        // exactly, or Room's schema check rejects the migrated database.
        database.execSQL("CREATE TABLE IF NOT EXISTS `order_trade` " +
                "(`orderId` TEXT NOT NULL, " +
                "`orderStatus` TEXT NOT NULL, " +
                "`orderEvent` TEXT NOT NULL, " +
                "`skuType` INTEGER NOT NULL, " +
                "`payerOrderId` TEXT NOT NULL, " +
                "`notifyJson` TEXT NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, " +
                "PRIMARY KEY(`orderId`))")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rows in `pay_trade` are discarded, not copied into another table.
        database.execSQL("DROP TABLE `pay_trade` ")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The columns zoneId through roleVipLevel allow NULL and must map to nullable Product
        // fields. Every other column must stay NOT NULL to match the entity.
        database.execSQL("CREATE TABLE IF NOT EXISTS `product` " +
                "(`id` TEXT NOT NULL, " +
                "`skuType` TEXT NOT NULL, " +
                "`productId` TEXT NOT NULL, " +
                "`productName` TEXT NOT NULL, " +
                "`productDesc` TEXT NOT NULL, " +

                "`productPrice` REAL NOT NULL, " +
                "`payAmount` REAL NOT NULL, " +
                "`currency` TEXT NOT NULL, " +
                "`serverId` TEXT NOT NULL, " +

                "`roleId` TEXT NOT NULL, " +
                "`gameTradeNo` TEXT NOT NULL, " +
                "`gameCallbackUrl` TEXT NOT NULL, " +
                "`extJson` TEXT NOT NULL, " +

                "`zoneId` TEXT, " +
                "`roleName` TEXT, " +
                "`roleLevel` TEXT, " +
                "`roleVipLevel` TEXT, " +
                "PRIMARY KEY(`id`))")

        // This must match the Order entity's schema, which Room checks after the migration runs.
        database.execSQL("CREATE TABLE IF NOT EXISTS `order_table` " +
                "(`orderId` TEXT NOT NULL, " +
                "`gameTradeNo` TEXT NOT NULL, " +
                "`extJson` TEXT NOT NULL, " +
                "PRIMARY KEY(`orderId`))")
    }
}
