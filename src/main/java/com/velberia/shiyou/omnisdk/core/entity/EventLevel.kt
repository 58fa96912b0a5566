/*
 * Five event severity levels, declared from DEBUG up to FATAL.
 */
package com.velberia.shiyou.omnisdk.core.entity

/**
 * 事件级别
 */
enum class EventLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    FATAL,
}
