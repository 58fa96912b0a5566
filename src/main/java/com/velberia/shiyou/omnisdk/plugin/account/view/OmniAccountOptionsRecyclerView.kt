/*
 * Shows a vertical, height-capped list of account options and reports which account type the user
 * taps. `initialize` must run first: it stores the action and listener, rebuilds the option list,
 * then attaches a `LinearLayoutManager` and a new adapter. The list holds, in order, the channel's
 * own account when the channel supports it, each registered account plugin, and, only for LOGIN,
 * SG and guest entries. The adapter reads the shared `accountOptions` list directly to bind each
 * row's icon, colours and button. `onMeasure` limits the height to the configured number of rows
 * plus part of one more.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velberia.shiyou.omnisdk.basic.getDimen
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getInt
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.OmniAccountOption
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import java.util.Locale

/**
 * 渠道账号列表
 */
class OmniAccountOptionsRecyclerView : RecyclerView {
    companion object {
        const val TAG = "OmniAccountOptionsRecyclerView# "
        const val PREFIX = "omni_account_options_recycler_view"
        const val ACCOUNT_OPTION_ITEM_LAYOUT = "omni_account_option_item_layout"
    }

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    private val accountOptionItemLayoutId: Int = getLayoutId(ACCOUNT_OPTION_ITEM_LAYOUT, context)
    private val accountOptions = mutableListOf<OmniAccountOption>()
    private val maxOptionCount = getInt("${PREFIX}_max_count", context)
    private val optionHeight = getDimen("${PREFIX}_option_item_height", context)
    /**
     * Height cap is the configured row count plus 0.65 of a row, so a partly visible row hints
     * that more can be scrolled to. For example, a max count of 3 and a row height of 100 px give
     * (3.65 * 100).toInt() = 365 px.
     */
    private val maxHeight: Int = ((maxOptionCount + 0.65) * optionHeight).toInt()

    var accountOptionClickListener: AccountOptionListener? = null
    /**
     * Stays LOGIN until `initialize` changes it. It sets the action string given to each option
     * and decides whether SG and guest entries are added.
     */
    private var currentAction = Action.LOGIN

    private fun createAccountOption(type: Int, accountModuleName: String): OmniAccountOption {
        // SWITCH reuses LOGIN's action string, so only BIND options get "bind". Locale.ROOT keeps
        // the lowercased name the same on every device locale.
        return when (currentAction) {
            Action.LOGIN, Action.SWITCH -> {
                val action = Action.LOGIN.name.lowercase(Locale.ROOT)
                OmniAccountOption(context, type, action, accountModuleName)
            }

            Action.BIND -> {
                val action = Action.BIND.name.lowercase(Locale.ROOT)
                OmniAccountOption(context, type, action, accountModuleName)
            }
        }
    }

    private fun initAccountOptions() {
        // Clearing first means a repeated `initialize` call replaces the entries instead of
        // appending duplicates.
        accountOptions.clear()

        val channelSupportAccountFunction = ConfigUtil.channelSupportAccountFunction
        if (channelSupportAccountFunction) {
            val type = ConfigUtil.currentChannelAccountType
            val channelModuleName = ConfigUtil.currentChannelModuleName
            accountOptions.add(createAccountOption(type, channelModuleName))
        }

        // Plugins are added in the iteration order of the plugin map, after the optional channel
        // entry.
        for (entry in PluginManager.instance.accountPlugins.entries) {
            val name = entry.key
            val type = entry.value.first
            accountOptions.add(createAccountOption(type, name))
        }

        // SG and guest accounts are only offered when logging in
        if (currentAction == Action.LOGIN) {
            if (ConfigUtil.sgAvailable) {
                accountOptions.add(createAccountOption(OmniLoginType.EMAIL, "sg"))
            }
            if (ConfigUtil.guestAvailable) {
                accountOptions.add(createAccountOption(OmniLoginType.GUEST, "guest"))
            }
        }
    }

    /**
     * Several options can share a type, so the earliest one in list order wins. This returns an
     * empty string when nothing matches, including before `initialize` has filled the list.
     */
    fun getModuleNameByType(accountType: Int): String {
        val accountOption = accountOptions.firstOrNull { it.type == accountType }
        return accountOption?.accountModuleName ?: ""
    }

    fun initialize(action: Action, accountOptionListener: AccountOptionListener) {
        currentAction = action
        accountOptionClickListener = accountOptionListener

        // The list must be filled before the adapter is attached, because the adapter holds no
        // copy and reads `accountOptions` by position.
        initAccountOptions()

        layoutManager = LinearLayoutManager(context)
        adapter = AccountOptionsAdapter()
        adapter?.notifyDataSetChanged()
    }

    inner class AccountOptionsAdapter : Adapter<ViewHolder>() {
        override fun getItemCount(): Int {
            return accountOptions.size
        }

        /**
         * Using the option type as view type means holders are recycled only between rows of the
         * same type, even though every type inflates the same layout.
         */
        override fun getItemViewType(position: Int): Int {
            return accountOptions[position].type
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val option = accountOptions[position]
            holder.iconIv.setImageDrawable(option.iconImage)
            holder.optionContainer.setBackgroundColor(option.iconContainerBgColor)
            holder.button.let {
                it.text = option.buttonText
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, option.buttonTextSize)
                it.setTextColor(option.buttonTextColor)
                it.setBackgroundColor(option.buttonBgColor)
                // The listener is read when the click happens, not when the row is bound, so
                // replacing `accountOptionClickListener` later also affects rows already on
                // screen.
                it.setAction {
                    accountOptionClickListener?.onAccountOptionClicked(option.type)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutInflater = LayoutInflater.from(context)
            val itemView = layoutInflater.inflate(accountOptionItemLayoutId, parent, false)
            return ViewHolder(context, itemView)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class ViewHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            const val iconIvId = "omni_account_option_item_layout_icon_iv"
            const val optionContainerId = "omni_account_option_item_layout_option_container"
            const val buttonId = "omni_account_option_item_layout_button"
        }

        /**
         * IDs are looked up by name at runtime. If the item layout lacks one of these views, or
         * holds a different view class, the cast throws when the holder is created.
         */
        val iconIv = view.findViewById<View>(getId(iconIvId, context)) as ImageView
        val optionContainer = view.findViewById<View>(getId(optionContainerId, context)) as ViewGroup
        val button = view.findViewById<View>(getId(buttonId, context)) as Button
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This replaces the parent's height spec with AT_MOST `maxHeight`. The list can then
        // shrink to fit a few options but never grows past the cap.
        val height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, height)
    }

    enum class Action {
        LOGIN,
        BIND,
        SWITCH,
    }

    /**
     * As a fun interface, a listener can be passed to `initialize` as a lambda receiving the
     * tapped option's type.
     */
    fun interface AccountOptionListener {
        fun onAccountOptionClicked(type: Int)
    }
}
