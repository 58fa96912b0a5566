/*
 * Source-only annotation whose companion holds the two permission event name strings.
 */
package com.velberia.shiyou.omnisdk.core.bus.entity

@Retention(AnnotationRetention.SOURCE)
annotation class PermissionEventType {
	companion object {
		const val result = "api_permission_result"
		const val internal = "internal_permission_result"
	}
}
