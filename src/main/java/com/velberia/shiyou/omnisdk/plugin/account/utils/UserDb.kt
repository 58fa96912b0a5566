/*
 * Wraps the SDK database's user DAO in suspend calls that catch every Exception and Error and
 * print the stack trace only in debug mode, so a failure shows up as a null result or a silent
 * no-op. The main entry, saveOrUpdate, looks up the stored user by authUserId. If one is found, it
 * merges the incoming login data onto it through UserBuilder and updates the row; otherwise it
 * inserts the incoming user.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.db.dao.UserDao
import com.velberia.shiyou.omnisdk.core.entity.User

internal class UserDb @JvmOverloads constructor(context: Context = ApplicationContextProvider.autoContext!!) {

    /**
     * The DAO is resolved once per instance and shared by every method below.
     */
    private val userDao: UserDao = sdkDatabase(context).userDao()

    /**
     * 根据 authUserId 获取已保存的 User
     */
    private suspend fun getUserById(authUserId: String): User? {
        // Null means either that no row matched or that the read failed; saveOrUpdate cannot tell
        // these apart and inserts in both cases.
        return try {
            userDao.getUser(authUserId)
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                ex.printStackTrace()
            }
            null
        } catch (err: Error) {
            if (DEBUG_MODE) {
                err.printStackTrace()
            }
            null
        }
    }

    /**
     * Failures are dropped, so callers get no signal that the insert did not happen.
     */
    private suspend fun save(user: User) {
        try {
            userDao.insert(user)
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                ex.printStackTrace()
            }
        } catch (err: Error) {
            if (DEBUG_MODE) {
                err.printStackTrace()
            }
        }
    }

    private suspend fun update(user: User) {
        try {
            userDao.update(user)
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                ex.printStackTrace()
            }
        } catch (err: Error) {
            if (DEBUG_MODE) {
                err.printStackTrace()
            }
        }
    }

    suspend fun clearLoggedInState() {
        try {
            userDao.clearLoggedInState()
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                ex.printStackTrace()
            }
        } catch (err: Error) {
            if (DEBUG_MODE) {
                err.printStackTrace()
            }
        }
    }

    /**
     * Returns Unit on success and null when the delete threw, which lets callers check the
     * outcome.
     */
    suspend fun deleteUser(user: User): Unit? {
        return try {
            userDao.delete(user)
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                ex.printStackTrace()
            }
            null
        } catch (err: Error) {
            if (DEBUG_MODE) {
                err.printStackTrace()
            }
            null
        }
    }

    fun logAllUsers() {
    }

    /**
     * 获取最新登录的用户
     */
    suspend fun getLastLoggedInUser(): User? {
        // Null when no user qualifies or when the query fails.
        return try {
            userDao.getLatestLoggedInUser()
        } catch (ex: Exception) {
            if (DEBUG_MODE) {
                ex.printStackTrace()
            }
            null
        } catch (err: Error) {
            if (DEBUG_MODE) {
                err.printStackTrace()
            }
            null
        }
    }

    /**
     * 保存或更新 User
     */
    suspend fun saveOrUpdate(loggedInUser: User): User {
        // authUserId is the key that decides between update and insert.
        val localUser = getUserById(loggedInUser.authUserId)
        return if (localUser != null) {
            // Builder is seeded from the stored row so that fields missing from loggedInUser keep
            // their saved values.
            val updateUser = localUser.run {
                UserBuilder(this).apply {
                    // 将其他部分覆盖，以 loggedInUser 中的数据为准
                    updateUser(loggedInUser)
                }.build()
            }
            // The merged user is returned even if the update failed, because update swallows its
            // errors.
            update(updateUser)
            updateUser
        } else {
            save(loggedInUser)
            loggedInUser
        }
    }

}
