package com.velberia.shiyou.omnisdk.basic.network.interfaces

import okhttp3.Interceptor

/**
 * Adds no members; only marks an okhttp3.Interceptor to be added as a network interceptor.
 */
interface NetworkInterceptor : Interceptor
