package com.velberia.shiyou.omnisdk.api.interfaces

/**
 * The whole public API of OmniSDK.
 */
interface IOmni : IInit, IAccount, IPay, IDataMonitor, IAction, IAd, ISocial, IMethod, IActivityLifeCycle,
    IApplicationLifeCycle
