/*
 * Stand-in for the UC game SDK's event receiver (cn.gundam.sdk.shell.even.SDKEventReceiver), which
 * no registry serves. A receiver is a plain object whose @Subscribe(event = N) methods, private
 * ones too, the SDK calls with its results (see cn.uc.gamesdk.UCGameSdk).
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
