/*
 * Shows the third-party account options for binding and reports the outcome to AccountApi. Picking
 * an option in the list opens a processing dialog and starts the bind in BindEntryViewModel. The
 * result comes back through LiveData observed in initViewModel, which closes the dialog first. A
 * bound user is then reported and the SDK exits, while an error is shown and the screen stays
 * open. How the screen looks and what back does depend on whether this fragment is the navigation
 * root.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogParams
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

internal class OmniBindEntryFragment : BaseFragment() {

    /**
     * Shown only when this fragment is the root, where its action cancels the whole bind flow.
     */
    private val headerImageButton: ImageButton by FragmentViewPropertyDelegate()
    private val accountOptionsRecyclerView: OmniAccountOptionsRecyclerView by FragmentViewPropertyDelegate()
    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()
    /**
     * Visible only when this fragment is not the root, and its action opens the switch-account
     * warning.
     */
    private val switchAccountTv: TextView by FragmentViewPropertyDelegate()
    /**
     * Created on first access, so it needs the fragment attached for requireContext(); vm is set
     * once, on that creation.
     */
    private val viewModel: BindEntryViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(requireContext().applicationContext, coroutineScope)
        ).get(BindEntryViewModel::class.java).apply {
            vm = this
        }
    }

    override fun initViewModel() {
        // Observing through viewModel here is what first creates the view model, so the fragment
        // must already be attached.
        viewModel.getBindResult().observe(this) { resultUser ->
            dismissProcessingDialog()
            handleBindResult(resultUser)
        }

        viewModel.getError().observe(this) { error ->
            dismissProcessingDialog()
            showMessage(error)
        }
    }

    override fun initView() {
        // The list passes back the chosen account type, which is also used to look up the module
        // name that is sent with the bind request.
        accountOptionsRecyclerView.initialize(OmniAccountOptionsRecyclerView.Action.BIND) { accountType: Int ->
            bindWithThirdPartyAccount(accountType)
        }

        // A root fragment has no earlier screen to return to, so goBack ends the flow rather than
        // navigating.
        if (isRootFragment()) {
            headerImageButton.visibility = View.VISIBLE

            headerImageButton.setAction {
                goBack()
            }

            backImageButton.visibility = View.GONE
            switchAccountTv.visibility = View.GONE
        } else {
            // INVISIBLE rather than GONE keeps the header's layout space, so the rest of the
            // layout does not shift.
            headerImageButton.visibility = View.INVISIBLE

            backImageButton.visibility = View.VISIBLE

            backImageButton.setAction {
                goBack()
            }

            switchAccountTv.visibility = View.VISIBLE
            switchAccountTv.setAction {
                loginWithAccount()
            }
        }

        hidden = false
    }

    private fun bindWithThirdPartyAccount(accountType: Int) {
        // 显示处理进度对话框。
        showProcessingDialog()

        // 绑定账号。
        viewModel.bindWithThirdPartyAccount(
            requireActivity(),
            accountType,
            accountOptionsRecyclerView.getModuleNameByType(accountType)
        )
    }

    private fun handleBindResult(resultUser: User) {
        // 返回帐号绑定结果。
        AccountApi.getInstance().callbackAccountResult(resultUser)

        // 退出 SDK。
        finishAndExit()
    }

    internal fun goBack() {
        // At the root, going back means the user gave up, so cancellation is reported before
        // exiting; elsewhere only the navigation stack pops.
        if (isRootFragment()) {
            // 通知开发者取消了账号绑定流程。
            AccountApi.getInstance().callbackAccountCancelled()

            // 退出 SDK。
            finishAndExit()
        } else {
            navigateBack()
        }
    }

    internal fun loginWithAccount() {
        // Both buttons cancel the dialog, and only the positive one then navigates to the
        // switch-account action.
        DialogParams(requireContext()).apply {
            title = "omni_sg_account_warning_dialog_title"
            message = "omni_sg_account_switch_account_warning_text"
            positiveBtnText = "omni_sg_account_warning_dialog_confirm_button_text"
            positiveBtnClickAction = { dialogInterface, _ ->
                dialogInterface.cancel()
                navigateTo("switch_account_action")
            }

            negativeBtnText = "omni_sg_account_warning_dialog_cancel_button_text"
            negativeBtnClickAction = { dialogInterface, _ ->
                dialogInterface.cancel()
            }
        }.let { DialogUtil.showWarningDialog(requireActivity(), it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every activity result is forwarded whatever its requestCode, together with the host
        // activity, so the view model decides which results belong to a bind.
        viewModel.onActivityResult(
            requireActivity(),
            requestCode,
            resultCode,
            data
        )
    }
}
