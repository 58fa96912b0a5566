package com.velberia.shiyou.omnisdk.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * 用户表
 */
@Dao
interface UserDao {

    /**
     * 新增用户
     *
     * @param users
     */
    @Insert
    suspend fun insert(users: User)

    /**
     * 查询用户
     *
     * @param userId
     * @return
     */
    @Query("SELECT * FROM user WHERE authUserId IN (:userId)")
    suspend fun getUser(userId: String): User?

    /**
     * 查询所有通过邮箱注册的用户
     *
     * @return
     */
    @Query("SELECT * FROM user WHERE type = 2")
    suspend fun getAllEmailUsers(): List<User>

    /**
     * 删除用户
     *
     * @param user 用户对象
     */
    @Delete
    suspend fun delete(user: User)

    /**
     * 更新用户
     *
     * @param users 用户对象
     */
    @Update
    suspend fun update(users: User)

    /**
     * 查询所有用户
     */
    @Query("SELECT * FROM user")
    suspend fun getAll(): List<User>

    /**
     * 获取最新登录用户
     *
     * @return
     */
    @Query("SELECT * FROM user WHERE isLatest = 1")
    suspend fun getLatestLoggedInUser(): User?

    /**
     * 清除所有用户的登录状态
     */
    @Query("UPDATE user SET isLatest = 0")
    suspend fun clearLoggedInState()

    /**
     * 根据token删除用户
     *
     * @param tokenId token
     */
    @Query("DELETE FROM user WHERE tokenId IN (:tokenId)")
    suspend fun deleteUserByToken(tokenId: String)
}
