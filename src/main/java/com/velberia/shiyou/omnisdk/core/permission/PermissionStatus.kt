package com.velberia.shiyou.omnisdk.core.permission

/**
 * Grant state of one permission; [status] is the value handed to the game. The "48" states are
 * the same states while the stored record is still inside the configured time limit.
 */
enum class PermissionStatus(val status: Int) {
    Granted(0),
    UnApply(1),
    UnApply48(2),
    DeniedOnce(3),
    DeniedOnce48(4),
    DeniedForever(5),
    DeniedForever48(6),
    Unknown(-1),
}
