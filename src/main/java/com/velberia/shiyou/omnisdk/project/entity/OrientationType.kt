package com.velberia.shiyou.omnisdk.project.entity

/**
 * value is the browser's JSON "orientation" and the JS setOrientation(type) argument; 0, the
 * default, follows the sensor.
 */
enum class OrientationType(val value: Int) {
    FULL_SENSOR(0),
    LANDSCAPE(1),
    PORTRAIT(2),
    SENSOR_LANDSCAPE(3),
    SENSOR_PORTRAIT(4)
}
