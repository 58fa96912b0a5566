/*
 * Hosts the game and mirrors each Android lifecycle, state, result, permission, configuration and
 * input callback into the OmniSDK singleton, passing itself as the activity. Most callbacks run
 * super first and then OmniSDK. onDestroy and onBackPressed tell OmniSDK first, and onKeyDown lets
 * OmniSDK claim the key before the default handling does. onCreate builds the UCSdkAgent bridge
 * before OmniSDK's own onCreate, so its notifiers are set when the SDK starts.
 */
package com.ZalneRix.UnityProject;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ZenraRio.AllSdk.Implement.UCSdkAgent;
import com.velberia.shiyou.omnisdk.api.OmniSDK;

/**
 * Launcher activity. It stands where the Unity player activity stands in the game and forwards
 * its lifecycle to OmniSDK; onCreate registers the bus, shows the privacy dialog and starts the
 * channel.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agent's constructor stores this activity and registers the init, account and pay
        // notifiers on OmniSDK. Creating it before the next line means those notifiers are in
        // place before OmniSDK's onCreate runs.
        new UCSdkAgent(this);
        OmniSDK.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OmniSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OmniSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmniSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OmniSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OmniSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // OmniSDK is told before super.onDestroy, so it handles the activity before the framework
        // tears it down.
        OmniSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OmniSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        OmniSDK.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OmniSDK.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OmniSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OmniSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OmniSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When OmniSDK returns true, the key is consumed and super never sees it. Otherwise the
        // default handling decides, for example for the back key.
        return OmniSDK.getInstance().onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // OmniSDK sees the back press first; super then applies the default behaviour, which
        // finishes the activity.
        OmniSDK.getInstance().onBackPressed(this);
        super.onBackPressed();
    }
}
