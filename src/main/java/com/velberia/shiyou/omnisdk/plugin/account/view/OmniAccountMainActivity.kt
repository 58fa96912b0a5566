/*
 * Hosts the account flows in a single activity. The static login, switch and bind starters put an
 * action string and an integer type into an Intent, and onCreate reads them back to choose which
 * navigation graph the NavHostFragment runs. init must run before executeAction, because the graph
 * setters need navController. A missing or unknown action, or an exception while setting the
 * graph, finishes the activity. Activity results are passed on to the nav host's fragments, and
 * the back key is consumed.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.RIdUtils
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getSafeIntExtra
import com.velberia.shiyou.omnisdk.basic.getSafeStringExtra
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.plugin.account.ACTION
import com.velberia.shiyou.omnisdk.plugin.account.ParamsKey

/**
 * 账户的主体界面
 * 需要根据传参确定调用哪个动作
 */
class OmniAccountMainActivity : BaseActivity() {

    private val TAG: String = OmniAccountMainActivity::class.java.simpleName

    private lateinit var navController: NavController

    /**
     * Read from the Intent in onCreate; a null value falls to the else branch and finishes the
     * activity.
     */
    private var action: String? = null

    private lateinit var navHostFragment: NavHostFragment

    /**
     * Passes BIND_TYPE from the Intent, or 0 if it is absent, to the bind graph's start
     * destination.
     */
    private fun doBind() {
        val graphId = navigationGraphId("omni_bind_nav_graph")
        val bundle = Bundle().apply {
            this.putInt(ParamsKey.BIND_TYPE, this@OmniAccountMainActivity.intent.getSafeIntExtra(ParamsKey.BIND_TYPE, 0))
        }
        // The bundle becomes the arguments of the graph's start destination.
        this.navController.setGraph(graphId, bundle)
    }

    /**
     * Same pattern as doBind, using the login graph and LOGIN_TYPE.
     */
    private fun doLogin() {
        val graphId = navigationGraphId("omni_login_nav_graph")
        val bundle = Bundle().apply {
            this.putInt(ParamsKey.LOGIN_TYPE, this@OmniAccountMainActivity.intent.getSafeIntExtra(ParamsKey.LOGIN_TYPE, 0))
        }
        this.navController.setGraph(graphId, bundle)
    }

    /**
     * Same pattern as doBind, using the switch graph and SWITCH_TYPE.
     */
    private fun doSwitch() {
        val graphId = navigationGraphId("omni_switch_nav_graph")
        val bundle = Bundle().apply {
            this.putInt(ParamsKey.SWITCH_TYPE, this@OmniAccountMainActivity.intent.getSafeIntExtra(ParamsKey.SWITCH_TYPE, 0))
        }
        this.navController.setGraph(graphId, bundle)
    }

    // The graphs are xml resources: aapt (v1), which builds the resources, has no navigation type.
    private fun navigationGraphId(name: String): Int =
        RIdUtils.getNavigationId(this.baseContext, name).takeIf { it != 0 }
            ?: this.resources.getIdentifier(name, "xml", this.packageName)

    /**
     * Runs only after init, because each branch needs navController.
     */
    private fun executeAction() {
        when (this.action) {
            ACTION.BIND -> {
                doBind()
            }

            ACTION.LOGIN -> {
                doLogin()
            }

            ACTION.SWITCH -> {
                doSwitch()
            }

            else -> this.finish()
        }
    }

    /**
     * setContentView must come before findFragmentById, since the nav host fragment exists only
     * once the layout is inflated.
     */
    private fun init() {
        this.setContentView("omni_account_main_activity".getLayoutId(this.baseContext))
        // The cast throws if nothing is found or the fragment is not a NavHostFragment; this call
        // sits outside the try in onCreate.
        this.navHostFragment = this.supportFragmentManager.findFragmentById(
            "omni_account_nav_host_fragment".getId(this.baseContext)
        ) as NavHostFragment
        this.navController = navHostFragment.navController
    }

    companion object {

        /**
         * 启动账户登录界面
         *
         * @param context   上下文
         * @param loginType 登录方式
         */
        fun login(context: Context, loginType: Int) {
            // Each starter builds an explicit Intent carrying ParamsKey.ACTION plus the matching
            // type key that the do* methods read.
            LogUtils.d("OmniAccountMainActivity", "Start Login Process")
            val intent = Intent(context, OmniAccountMainActivity::class.java)
            intent.putExtra(
                ParamsKey.ACTION, ACTION.LOGIN
            )
            intent.putExtra(
                ParamsKey.LOGIN_TYPE, loginType
            )
            context.startSafeActivity(intent)
        }

        /**
         * 启动账户切换界面
         *
         * @param context    上下文
         * @param switchType 切换账户方式
         */
        fun switch(context: Context, switchType: Int) {
            LogUtils.d("OmniAccountMainActivity", "Start Switch Process")
            val intent = Intent(context, OmniAccountMainActivity::class.java)
            intent.putExtra(
                ParamsKey.ACTION, ACTION.SWITCH
            )
            intent.putExtra(
                ParamsKey.SWITCH_TYPE, switchType
            )
            context.startSafeActivity(intent)
        }

        /**
         * 启动账户绑定界面
         *
         * @param context  上下文
         * @param bindType 绑定类型
         */
        fun bind(context: Context, bindType: Int) {
            LogUtils.d("OmniAccountMainActivity", "Start Bind Process")
            val intent = Intent(context, OmniAccountMainActivity::class.java)
            intent.putExtra(
                ParamsKey.ACTION, ACTION.BIND
            )
            intent.putExtra(
                ParamsKey.BIND_TYPE, bindType
            )
            context.startSafeActivity(intent)
        }
    }

    /**
     * Passes the result to every fragment in the nav host's child manager, so a fragment that
     * started an activity receives its result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in this.navHostFragment.childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.init()

        // Any exception from reading the action or setting the graph finishes the activity instead
        // of showing an empty host.
        try {
            this.action = this.intent.getSafeStringExtra(ParamsKey.ACTION)
            this.executeAction()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            this.finish()
        }
    }

    /**
     * Returning true for back on both key down and key up keeps the default back handling from
     * running, so back does not close the flow.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

}
