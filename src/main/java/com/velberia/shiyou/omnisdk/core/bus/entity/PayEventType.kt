/*
 * Declares the string keys under which payment events are posted. Three cover API results (cancel,
 * success and failure), and four cover results returned to the project, including background
 * success. SOURCE retention means the annotation is not kept after compilation, so callers use the
 * constants.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

/**
 * 支付事件类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PayEventType {
    companion object {
        /**
         * API 支付取消
         */
        const val ApiCancel = "api_pay_cancel"

        /**
         * API 支付成功
         */
        const val ApiSuccess = "api_pay_success"

        /**
         * API 支付失败
         */
        const val ApiFailure = "api_pay_failure"

        /**
         * 支付成功返回到厂商
         */
        const val ProjectSuccess = "project_pay_success"

        /**
         * 支付失败返回到厂商
         */
        const val ProjectFailure = "project_pay_failure"

        /**
         * 支付取消返回到厂商
         */
        const val ProjectCancel = "project_pay_cancel"

        /**
         * 后台支付成功返回到厂商
         */
        const val ProjectBackgroundSuccess = "project_pay_background_success"
    }
}
