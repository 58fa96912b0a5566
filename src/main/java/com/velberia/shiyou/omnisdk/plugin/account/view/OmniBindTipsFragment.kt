/*
 * Lets the user either continue with the cached logged-in user or go on to bind an account.
 * Continuing reports that user through AccountApi and exits the SDK, while binding navigates to
 * the bind entry screen.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.widget.Button

import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.setAction

class OmniBindTipsFragment : BaseFragment() {

    private val continueButton: Button by FragmentViewPropertyDelegate()

    private val bindButton: Button by FragmentViewPropertyDelegate()

    override fun initViewModel() {
    }

    override fun initView() {
        continueButton.setAction {
            callbackLoginResult()
        }

        bindButton.setAction {
            startBindProcess()
        }
    }

    internal fun callbackLoginResult() {
        // If no user is cached, no result is reported, but finishAndExit still runs.
        AccountApi.getInstance().cacheLoggedInUser?.let { loggedInUser ->
            AccountApi.getInstance().callbackAccountResult(loggedInUser)
        }

        finishAndExit()
    }

    internal fun startBindProcess() {
        navigateTo("bind_entry_action")
    }
}
