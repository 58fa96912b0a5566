package com.velberia.shiyou.omnisdk.project.entity

/**
 * Matched by ordinal to the browser's JSON "layout": 0 no toolbar, 1 top, 2 bottom.
 */
enum class ToolbarLocation {
    NONE,
    TOP,
    BOTTOM
}
