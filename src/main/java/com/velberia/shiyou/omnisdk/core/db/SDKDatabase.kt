package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.velberia.shiyou.omnisdk.core.db.dao.OrderDao
import com.velberia.shiyou.omnisdk.core.db.dao.OrderTradeDao
import com.velberia.shiyou.omnisdk.core.db.dao.ProductDao
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * Each version bump needs a matching Migration in buildDatabase, or Room fails to open databases
 * created at older versions.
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
        @Volatile
        private var INSTANCE: SDKDatabase? = null

        fun getInstance(context: Context): SDKDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        /**
         * The application context keeps the singleton from holding on to a short-lived context.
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
