/*
 * Defines the Room database over four entity tables at schema version 5 and hands out one instance
 * per process. getInstance builds it lazily with double-checked locking, so concurrent first
 * callers share a single database. The builder registers migrations that chain 1→2→3→4→5, letting
 * a database at any older version upgrade step by step. Room throws at open if no chain reaches
 * the current version, so each version raise needs a matching Migration added to the builder.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.velberia.shiyou.omnisdk.core.db.dao.OrderDao
import com.velberia.shiyou.omnisdk.core.db.dao.OrderTradeDao
import com.velberia.shiyou.omnisdk.core.db.dao.ProductDao
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * The version must equal the end point of the last registered migration; the entity list must
 * match the tables those migrations create.
 */
@Database(
    entities = [User::class, OrderTrade::class, Product::class, Order::class],
    version = 5
)
abstract class SDKDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun orderTradeDao(): OrderTradeDao
    abstract fun productDao(): ProductDao
    abstract fun orderDao(): OrderDao
    companion object {
        /**
         * Volatile makes a fully built instance visible to other threads once it is assigned.
         */
        @Volatile
        private var INSTANCE: SDKDatabase? = null

        fun getInstance(context: Context): SDKDatabase {
            // The second null check inside the lock stops a thread that waited on it from building
            // another database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * The application context keeps the long-lived singleton from holding an Activity.
         */
        private fun buildDatabase(context: Context): SDKDatabase {
            return Room.databaseBuilder(
                    context.applicationContext,
                    SDKDatabase::class.java, "shiyou-omni.db")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                .build()
        }
    }
}

private val TAG = "SDKDatabase# "

/**
 * Runs only when upgrading from version 1 and blanks the column in every row rather than dropping
 * it.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Clear stored passwords
        database.execSQL("UPDATE `user` SET password = '';")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Column names, types and nullability must match what Room expects for OrderTrade, or
        // Room's schema check after migration fails.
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
        // Without IF EXISTS this statement fails when pay_trade is absent, so a version 3 database
        // must contain it.
        database.execSQL("DROP TABLE `pay_trade` ")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // zoneId through roleVipLevel have no NOT NULL and so accept null, unlike the other
        // columns.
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

        // Created in the same step as product, so a version 4 database gains both tables in one
        // upgrade.
        database.execSQL("CREATE TABLE IF NOT EXISTS `order_table` " +
                "(`orderId` TEXT NOT NULL, " +
                "`gameTradeNo` TEXT NOT NULL, " +
                "`extJson` TEXT NOT NULL, " +
                "PRIMARY KEY(`orderId`))")
    }
}
