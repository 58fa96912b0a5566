package com.ZenraRio.AllSdk;

/**
 * What the Unity game hands in through SetUnityCallBask: the SDK's answers reach the game as a key
 * (the game's function name, e.g. "_NativeCallLoginResult" or "OnLogout") and JSON text.
 */
public interface IUnityCallBask {
    void OnSdkCallLua(String key, String json);
}
