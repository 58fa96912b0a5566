package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade

/**
 * 交易表
 */
@Dao
interface OrderTradeDao {

    /**
     * 新增交易单
     *
     * @param orderTrade
     */
    @Insert
    suspend fun insert(orderTrade: OrderTrade)


    /**
     * 更新交易单
     *
     * @param orderTrade
     */
    @Update
    suspend fun update(orderTrade: OrderTrade)


    /**
     * 查询所有交易单
     *
     * @return
     */
    @Query("SELECT * FROM order_trade")
    suspend fun getAll(): List<OrderTrade>


    /**
     * 查询交易单信息
     *
     * @return
     */
    @Query("SELECT * FROM order_trade  WHERE orderId=:orderId")
    suspend fun getTrade(orderId: String): OrderTrade?

    /**
     * 删除交易单
     *
     * @param orderTrade
     */
    @Delete
    suspend fun delete(orderTrade: OrderTrade)

}
