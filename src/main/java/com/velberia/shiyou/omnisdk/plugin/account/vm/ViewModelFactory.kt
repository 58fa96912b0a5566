/*
 * Builds account-screen view models for ViewModelProvider. Each one gets a freshly created model
 * and the coroutine scope given to the factory. The first matching branch wins, and an unlisted
 * class throws IllegalArgumentException.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.EmailLoginModel
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.ResetPasswordModel

import kotlinx.coroutines.CoroutineScope

internal class ViewModelFactory(
    private val context: Context,
    private val coroutineScope: CoroutineScope
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val result: BaseViewModel = when {
            // isAssignableFrom is true when the requested class is this class or one of its
            // supertypes. For example, a request for BaseViewModel returns a LoginEntryViewModel,
            // because this branch is checked first.
            modelClass.isAssignableFrom(LoginEntryViewModel::class.java) -> {
                LoginEntryViewModel(
                    LoginEntryModel(), coroutineScope
                )
            }
            modelClass.isAssignableFrom(EmailLoginViewModel::class.java) -> {
                EmailLoginViewModel(
                    EmailLoginModel(), coroutineScope
                )
            }
            modelClass.isAssignableFrom(ResetPasswordViewModel::class.java) -> {
                ResetPasswordViewModel(
                    ResetPasswordModel(),
                    coroutineScope
                )
            }
            modelClass.isAssignableFrom(BindEntryViewModel::class.java) -> {
                BindEntryViewModel(
                    BindEntryModel(),
                    coroutineScope
                )
            }
            else -> {
                throw IllegalArgumentException("Unknown ViewModel Class")
            }
        }
        // This is an unchecked cast; the branch checks above make the instance assignable to the
        // requested type.
        return result as T
    }
}
