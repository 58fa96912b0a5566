package com.velberia.shiyou.omnisdk.project.interfaces

import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IAd
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor

/**
 * Everything the project layer offers besides IAction: init, account, pay, the application and
 * activity lifecycles, ads and data reports.
 */
interface Project : IInit, IAccount, IPay, IApplicationLifeCycle, IActivityLifeCycle, IAd, IDataMonitor
