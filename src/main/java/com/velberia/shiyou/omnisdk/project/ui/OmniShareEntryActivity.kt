/*
 * Shows a full-width picker at the bottom of the screen for choosing where to share a ShareParam,
 * then passes the chosen platform to ShareManager. onCreate reads the platform list and the
 * ShareParam from the intent bundle and normalizes the list. With one platform it shares at once;
 * with more it shows a four-column grid whose taps call share. share reads ShareManager's cached
 * activity and callback, which are shared state. When both exist it uses them and then clears
 * them. failedAndExit reports failure to any cached callback, clears both cached values and
 * finishes.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getDrawableId
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getSafeBundleExtra
import com.velberia.shiyou.omnisdk.basic.getStringId
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.manager.ShareManager
import com.velberia.shiyou.omnisdk.project.utils.ActivityViewDelegate
import java.util.Locale

class OmniShareEntryActivity : BaseActivity() {
    private val TAG: String = "${OmniShareEntryActivity::class.java.simpleName}# "
    private val rootLayoutName = "omni_share_entry_activity"
    private val gridSpanCount = 4
    private val optionRecyclerView by ActivityViewDelegate<RecyclerView>(rootLayoutName)
    private val rootView by ActivityViewDelegate<ViewGroup>(rootLayoutName)
    /**
     * Filled once in onCreate and read directly by the adapter, so it must be complete before
     * initialize sets the adapter.
     */
    private val platformOptions = mutableListOf<String>()
    private var currentShareParam: ShareParam? = null

    private val shareOptionItemLayout = "omni_share_option_item_layout"
    /**
     * Lazy, so the layout is looked up by name only when the adapter first inflates an item.
     */
    private val itemLayoutId by lazy { shareOptionItemLayout.getLayoutId(baseContext) }

    /**
     * View ids are looked up by names built from the item layout name, for example
     * "omni_share_option_item_layout_share_iv".
     */
    private val shareIvId by lazy { "${shareOptionItemLayout}_share_iv".getId(baseContext) }
    private val shareTvId by lazy { "${shareOptionItemLayout}_share_tv".getId(baseContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(rootLayoutName.getLayoutId(this))
        // Zero decor padding, MATCH_PARENT width and BOTTOM gravity make the window span the
        // screen width and sit at the bottom edge.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp

        setFinishOnTouchOutside(true)
        var bundle: Bundle? = null
        // A bundle that cannot be read counts as a share failure, so any cached callback gets
        // onFailure before the activity closes.
        try {
            bundle =  intent.getSafeBundleExtra(ShareManager.SHARE_BUNDLE_KEY)
        }catch (e: Exception){
            if (DEBUG_MODE) e.printStackTrace()
            failedAndExit()
            return
        }

        // This local shadows the field; a null bundle gives an empty list, which leads to
        // failedAndExit below.
        val platformOptions = bundle?.getStringArrayList(ShareManager.SHARE_PLATFORM_KEY) ?: emptyList()
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "platformOptions = $platformOptions")

        // Example: [" A ", "system", " ", "B"] becomes ["a", "b", "system"]. If "system" appears
        // more than once only one copy is added. Repeated entries of other platforms are kept.
        this.platformOptions.run {
            clear()
            // the system platform is always placed last
            var systemPlatformStr = ""
            platformOptions.forEach {
                if(!it.trim().isBlank()) {
                    // Locale.US keeps lowercasing independent of the device locale, so the names
                    // match the resource names built in the adapter.
                    val trimPlatform = it.trim().lowercase(Locale.US)
                    if(isSystemPlatform(trimPlatform)){
                        systemPlatformStr = trimPlatform
                    }else add(trimPlatform)
                }
            }

            if(systemPlatformStr.isNotBlank()) add(systemPlatformStr)
        }



        // as? yields null when the entry is missing or of another type, and that ends in
        // failedAndExit.
        currentShareParam = bundle?.getSerializable(ShareManager.SHARE_PARAM_KEY) as? ShareParam
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "currentShareParam = $currentShareParam")
        // Both checks are needed before initialize, because share dereferences currentShareParam
        // with !!.
        if(this.platformOptions.isEmpty() || currentShareParam==null) {
            failedAndExit()
            return
        }

        initialize()

    }

    /**
     * Back is treated as a failed share, so the cached callback is told instead of the activity
     * simply closing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if(keyCode==KeyEvent.KEYCODE_BACK){
            failedAndExit()
            true
        }else{
            super.onKeyDown(keyCode, event)
        }
    }


    private fun initialize() {
        // With exactly one option the grid stays hidden and share runs straight from onCreate,
        // with no user choice.
        if(platformOptions.size==1){
            rootView.visibility = View.GONE
            share(platformOptions.first())
        }
        else {
            rootView.visibility = View.VISIBLE
            // Tapping the root view, outside any option, also ends as a failure.
            rootView.setOnClickListener { failedAndExit() }

            optionRecyclerView.layoutManager =
                GridLayoutManager(this, gridSpanCount)
            optionRecyclerView.adapter = PlatformOptionsAdapter()
            optionRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    private fun isSystemPlatform(platform: String)  = platform == "system"

    /**
     * With a cached activity and callback, the share runs in the caller's activity and reports to
     * the caller's callback. This picker then clears the cache and closes without waiting.
     * Otherwise this activity hosts the share and stays open until its own callback fires.
     */
    private fun share(item: String) {
        val currentActivity: Activity? = ShareManager.instance.cacheActivity?.get()
        val cacheShareCallback: ResponseCallback? = ShareManager.instance.cacheCallback

        if (currentActivity==null || cacheShareCallback==null) {
            ShareManager.instance.share(
                this,
                item,
                currentShareParam!!,
                object : ResponseCallback {
                    override fun onSuccess() {
                        finish()
                    }

                    override fun onFailure(responseCode: Pair<Int, String>) {
                        // failedAndExit still notifies a cached callback if one is set, for
                        // example when only the cached activity was missing.
                        failedAndExit()
                    }

                })
        }else{
            ShareManager.instance.share(
                currentActivity,
                item,
                currentShareParam!!,
                cacheShareCallback
            )
            // Clearing after the handoff means a later failedAndExit cannot send the caller a
            // second result.
            ShareManager.instance.cacheActivity?.clear()
            ShareManager.instance.cacheCallback = null
            finish()
        }
    }

    inner class PlatformOptionsAdapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            val view = LayoutInflater.from(baseContext).inflate(itemLayoutId, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
           return platformOptions.size
        }

        /**
         * Each position gets its own view type, so RecyclerView never recycles a row's views for
         * another platform.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val currentPlatform: String = platformOptions[position]
            if(isSystemPlatform(currentPlatform)){
                holder.shareOptionIv.setImageResource("omni_system_share_icon".getDrawableId(baseContext))
            }else{
                // For a platform "abc" this looks up "omni_abc_account_icon". If no such drawable
                // exists, the layout's default image stays.
                val iconStr = "omni_${currentPlatform}_account_icon"
                val resId = iconStr.getDrawableId(baseContext)
                if(resId>0) holder.shareOptionIv.setImageResource(resId)
            }

            holder.shareOptionIv.setOnClickListener {
                share(currentPlatform)
            }

            // The label uses "omni_share_with_abc_text" when that string exists, otherwise the
            // platform name with its first letter raised, "Abc".
            val shareStrName = "omni_share_with_${currentPlatform}_text"
            val shareResId = shareStrName.getStringId(baseContext)
            if(shareResId>0){
                holder.shareOptionTv.setText(shareResId)
            }else{
                holder.shareOptionTv.text = currentPlatform.toFirstUpperCase()
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val shareOptionIv: ImageView = view.findViewById(shareIvId)!!
        val shareOptionTv: TextView = view.findViewById(shareTvId)!!

    }

    /**
     * Needs a non-empty string; onCreate drops blank entries, so every platform name has a first
     * character.
     */
    private fun String.toFirstUpperCase(): String {
        val sb = StringBuilder(this)
        sb.replace(0, 1, this[0].uppercaseChar() .toString())
        return sb.toString()
    }

    /**
     * Clears the cached callback right after calling it, so one failure is reported at most once.
     */
    private fun failedAndExit(responseCode: Pair<Int, String> = OmniResponseCode.shareFailed) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "failedAndExit(...) called, $responseCode")
        ShareManager.instance.cacheCallback?.onFailure(responseCode)
        ShareManager.instance.cacheCallback = null
        ShareManager.instance.cacheActivity?.clear()
        finish()

    }

    /**
     * Results of activities started with this activity as host are passed on to SdkProject.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SdkProject.instance.onActivityResult(this, requestCode, resultCode, data)
    }


}
