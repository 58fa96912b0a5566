package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.velberia.shiyou.omnisdk.core.entity.Order

/**
 * (预订单)订单表
 */
@Dao
interface OrderDao {

    /**
     * 新增订单
     *
     * @param order
     */
    @Insert
    suspend fun insert(order: Order)

    /**
     * 商户订单号查询预订单信息
     *
     * @return
     */
    @Query("SELECT * FROM order_table  WHERE gameTradeNo=:gameTradeNo")
    suspend fun getProductByGameTradeNo(gameTradeNo: String): Order?


    /**
     * 查询预订单信息
     *
     * @return
     */
    @Query("SELECT * FROM order_table  WHERE orderId=:orderId")
    suspend fun getProduct(orderId: String): Order?
}
