/*
 * Switches the signed-in account through a third-party channel, either from a list of options or
 * at once with one account type passed in the arguments. initView reads that type, wires the
 * buttons and the list, and may start a switch at once. initViewModel watches the view model's
 * result and error. A result is sent to AccountApi and the flow closes. An error either leaves the
 * user on the list or, in single-type mode, is reported before the flow closes.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.view.View
import android.widget.ImageButton

import androidx.lifecycle.ViewModelProvider

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ParamsKey
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

class OmniSwitchEntryFragment : BaseFragment() {
    private val headerImageButton: ImageButton by FragmentViewPropertyDelegate()
    private val accountOptionsRecyclerView: OmniAccountOptionsRecyclerView by FragmentViewPropertyDelegate()
    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()

    /**
     * Read from the arguments in initView. It stays 0 when there are no arguments or no
     * SWITCH_TYPE key, which keeps the option list.
     */
    private var switchType: Int = 0

    // A positive switch type skips the option list and switches with that account type directly
    private val singleTypeSwitchMode
        get() = switchType > 0

    /**
     * At the root there is nothing to go back to, so the caller is told the switch was cancelled
     * before the flow closes. Deeper in the stack it only navigates back.
     */
    fun goBack() {
        if (isRootFragment()) {
            AccountApi.getInstance().callbackAccountCancelled()
            finishAndExit()
        } else navigateBack()
    }

    private fun handleSwitchResult(user: User) {
        AccountApi.getInstance().callbackAccountResult(user)
        finishAndExit()
    }

    /**
     * Built on first use and assigned to vm. This needs an attached context, so it must not be
     * touched before the fragment is attached.
     */
    private val viewModel: LoginEntryViewModel by lazy {
        val appCtx = requireContext().applicationContext
        val vmFactory = ViewModelFactory(appCtx, coroutineScope)
        ViewModelProvider(this, vmFactory).get(LoginEntryViewModel::class.java).also {
            vm = it
        }
    }

    private fun switchWithThirdPartyAccount(type: Int) {
        // The dialog is dismissed by either observer in initViewModel. The module name comes from
        // the option list even in single-type mode, where hidden is set.
        showProcessingDialog()
        viewModel.switchWithThirdPartyAccount(
            requireActivity(),
            type,
            accountOptionsRecyclerView.getModuleNameByType(type)
        )
    }

    override fun initView() {
        arguments?.let {
            switchType = it.getInt(ParamsKey.SWITCH_TYPE, 0)
        }

        with(UserDb(requireContext().applicationContext)) {
            logAllUsers()
        }

        accountOptionsRecyclerView.initialize(OmniAccountOptionsRecyclerView.Action.SWITCH) {
            switchWithThirdPartyAccount(it)
        }

        // At the root the header button is the way out and the back button is INVISIBLE, so it
        // keeps its space in the layout. Otherwise the two buttons swap roles.
        if (isRootFragment()) {
            headerImageButton.visibility = View.VISIBLE
            headerImageButton.setAction {
                goBack()
            }
            backImageButton.visibility = View.INVISIBLE
        } else {
            headerImageButton.visibility = View.INVISIBLE
            backImageButton.visibility = View.VISIBLE
            backImageButton.setAction {
                goBack()
            }
        }

        // Example: SWITCH_TYPE 3 sets hidden and starts a switch with type 3 at once. That call
        // also builds viewModel here if it was not built yet.
        if (singleTypeSwitchMode) {
            hidden = true
            switchWithThirdPartyAccount(switchType)
        } else hidden = false
    }

    override fun initViewModel() {
        viewModel.loginResult.observe(this) {
            dismissProcessingDialog()
            handleSwitchResult(it)
        }
        // In list mode an error only shows a message, so the user stays on the list and can try
        // again. In single-type mode there is no list to return to, so the error goes to the
        // caller and the flow ends.
        viewModel.error.observe(this) {
            dismissProcessingDialog()
            showMessage(it)
            if (singleTypeSwitchMode) {
                AccountApi.getInstance().callbackAccountError(it)
                finishAndExit()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results of work the view model started on the activity come back here and are passed on
        // together with that activity.
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

}
