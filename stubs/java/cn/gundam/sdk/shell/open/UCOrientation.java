/*
 * Stand-in for the UC game SDK's screen orientation (cn.gundam.sdk.shell.open.UCOrientation),
 * which no registry serves: the orientation the game runs in, given at init.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE,
    PORTRAIT
}
