package com.velberia.shiyou.omnisdk.basic.network.interfaces

import k5.x_2

/**
 * Adds no members; only exposes x_2 under this package's name.
 */
interface NetworkInterceptor : x_2
