package com.velberia.shiyou.omnisdk.basic.exception

/** Carries a data-event log line to Bugly as a caught exception. */
class DataEventException(message: String) : Exception(message)
