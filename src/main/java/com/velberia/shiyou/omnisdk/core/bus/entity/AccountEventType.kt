/*
 * Groups the event names for account results at three levels (api, channel and project) as
 * compile-time string constants; SOURCE retention keeps the annotation itself out of compiled
 * classes.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

@Retention(AnnotationRetention.SOURCE)
annotation class AccountEventType {

    companion object {

        /**
         * Account api event
         */
        const val ApiSuccess = "api_account_success"
        const val ApiFailure = "api_account_failure"

        /**
         * Account api kicked out event
         */
        const val ApiKickedOutSuccess = "api_kicked_out_success"

        /**
         * Account channel event
         */
        const val ChannelSuccess = "channel_account_success"
        /**
         * Every value in this companion is distinct, so a channel logout never shares a name with
         * the project-level channel logout below.
         */
        const val ChannelFailure = "channel_account_failure"
        const val ChannelCancel = "channel_account_cancel"
        const val ChannelLogout = "channel_account_logout"

        /**
         * Account project event
         */
        const val ProjectSuccess = "project_account_success"
        const val ProjectFailure = "project_account_failure"
        const val ProjectCancel = "project_account_cancel"
        const val ProjectChannelLogout = "project_account_channel_logout"
    }

}
