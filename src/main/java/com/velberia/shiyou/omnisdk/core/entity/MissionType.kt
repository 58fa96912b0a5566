/*
 * Level progress events, each carrying its snake_case name in uniqueName.
 */
package com.velberia.shiyou.omnisdk.core.entity

enum class MissionType(val uniqueName: String) {
    GameLevelBegin("game_level_begin"),
    GameLevelEndSucceeded("game_level_end_succeeded"),
    GameLevelEndFailed("game_level_end_failed"),
}
