package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.velberia.shiyou.omnisdk.core.entity.Product

/**
 * 商品表
 */
@Dao
interface ProductDao {

    /**
     * 新增商品
     *
     * @param product
     */
    @Insert
    suspend fun insert(product: Product)



    /**
     * 根据游戏方唯一商户订单号查询商品信息
     *
     * @return
     */
    @Query("SELECT * FROM product  WHERE gameTradeNo=:gameTradeNo")
    suspend fun getProduct(gameTradeNo: String): Product?
}
