/*
 * Routes account bus events to account view models and to the account API. Before a subscriber is
 * registered with OmniBus, register installs EventManager handlers for that subscriber's kind,
 * keyed by the subscriber class name, an event name and the payload class name. Each handler casts
 * its payload and calls the matching callback. A per-kind AtomicBoolean ensures these handlers are
 * added at most once, even when calls race. unregister only detaches the subscriber from OmniBus
 * and leaves the handlers installed.
 */
package com.velberia.shiyou.omnisdk.plugin.account.bus

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.vm.BaseViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LogoutViewModel
import java.util.concurrent.atomic.AtomicBoolean

object AccountBusEventManager {

    /**
     * Each flag is set to true by the first register call of its kind and is never reset, so later
     * registrations of that kind reuse the same handlers.
     */
    private var loginEntryEventsInitialized = AtomicBoolean()
    private var bindEntryEventsInitialized = AtomicBoolean()
    private var logoutEventsInitialized = AtomicBoolean()
    private var accountApiEventsInitialized = AtomicBoolean()

    private fun initializeAccountApiBusEvents() {
        // Unlike the view-model handlers, both the subscriber and the payload are cast directly
        // here, so this handler expects an AccountApi subscriber and a Boolean payload.
        EventManager.add(
            AccountApi::class.java.name,
            "channel_account_logout",
            Boolean::class.java.name,
        ) { subscriber: Any, accountData: Any? ->
            (subscriber as AccountApi).onChannelAccountLogout(accountData as Boolean)
        }
    }

    // Registers success, failure and cancel handlers for view models of type T;
    // each handler only reaches subscribers that are instances of T.
    private inline fun <reified T : BaseViewModel> initializeBusEvents() {
        // The success payload carries the result type plus login and bind data. The safe cast to T
        // means a subscriber of another type is skipped instead of failing.
        EventManager.add(
            T::class.java.name,
            "channel_account_success",
            AccountResult::class.java.name,
        ) { subscriber: Any, accountResult: Any? ->
            (accountResult as AccountResult).let {
                (subscriber as? T)?.onSuccess(it.type, it.channelLoginData, it.channelBindData)
            }
        }

        // Failure handlers receive only the result type and channelResult from the same
        // AccountResult payload.
        EventManager.add(
            T::class.java.name,
            "channel_account_failure",
            AccountResult::class.java.name,
        ) { subscriber: Any, accountResult: Any? ->
            (accountResult as AccountResult).let {
                (subscriber as? T)?.onFailure(it.type, it.channelResult)
            }
        }

        // Cancel events carry a bare AccountResult.Type rather than a full AccountResult, so the
        // registered payload class differs from the other two events.
        EventManager.add(
            T::class.java.name,
            "channel_account_cancel",
            AccountResult.Type::class.java.name,
        ) { subscriber: Any, accountResultType: Any? ->
            (accountResultType as AccountResult.Type).let {
                (subscriber as? T)?.onCancel(it)
            }
        }
    }

    fun register(subscriber: Any) {
        // Branches are checked in order and the first match wins. An object that is both a view
        // model and an AccountApi gets only its view-model handlers, and an object matching no
        // branch is never registered.
        when (subscriber) {
            is LoginEntryViewModel -> {
                // compareAndSet(false, true) succeeds only for the first caller. Later or
                // concurrent callers skip the setup and go straight to OmniBus.register.
                if (loginEntryEventsInitialized.compareAndSet(false, true)) {
                    initializeBusEvents<LoginEntryViewModel>()
                }
                OmniBus.register(subscriber)
            }

            is BindEntryViewModel -> {
                if (bindEntryEventsInitialized.compareAndSet(false, true)) {
                    initializeBusEvents<BindEntryViewModel>()
                }
                OmniBus.register(subscriber)
            }

            is LogoutViewModel -> {
                if (logoutEventsInitialized.compareAndSet(false, true)) {
                    initializeBusEvents<LogoutViewModel>()
                }
                OmniBus.register(subscriber)
            }

            is AccountApi -> {
                if (accountApiEventsInitialized.compareAndSet(false, true)) {
                    initializeAccountApiBusEvents()
                }
                OmniBus.register(subscriber)
            }
        }
    }

    fun unregister(subscriber: Any) {
        // Uses the same type checks as register, so objects of other types are ignored.
        when (subscriber) {
            is LoginEntryViewModel -> OmniBus.unregister(subscriber)
            is BindEntryViewModel -> OmniBus.unregister(subscriber)
            is LogoutViewModel -> OmniBus.unregister(subscriber)
            is AccountApi -> OmniBus.unregister(subscriber)
        }
    }
}
