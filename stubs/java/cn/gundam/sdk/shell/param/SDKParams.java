/*
 * Stand-in for the UC game SDK's call parameters (cn.gundam.sdk.shell.param.SDKParams), which no
 * registry serves: the named values a call hands the SDK.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
