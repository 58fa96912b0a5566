/*
 * Base class for account-flow fragments that looks up its layout, navigation actions and strings
 * by resource name. It inflates one view, keeps it, and runs the subclass hooks initViewModel and
 * initView only once. onAttach must run first: it sets clazzSimpleName, which navigateTo and
 * showUi read, and the layout id that onCreateView inflates. When ConfigUtil.cpCustomizedUi is
 * set, only the listed fragments show toasts and the processing dialog, and the rest only log in
 * debug mode. onDestroy dismisses the dialog and cancels the fragment's coroutine scope.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.velberia.shiyou.omnisdk.basic.camelToUnderscore
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.showShortToast
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.vm.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * An empty or blank name is replaced in onAttach with the class simple name passed through
 * camelToUnderscore.
 */
abstract class BaseFragment(var fragmentViewName: String = "") : Fragment() {
    /**
     * Subclasses must assign this in initViewModel, because the processing dialog's cancel
     * listener calls vm.cancelOperation.
     */
    lateinit var vm: BaseViewModel

    private var fragmentViewId: Int = 0
    /**
     * Survives onDestroyView, so a fragment coming back from the back stack gets the same view
     * instance.
     */
    private var fragmentView: View? = null

    /**
     * Stops initViewModel and initView from running again when the cached view is handed back to
     * onViewCreated.
     */
    private var initialized: Boolean = false
    var TAG = ""
    private lateinit var clazzSimpleName: String
    /**
     * Cancelled in onDestroy, so coroutines started on it end with the fragment.
     */
    var coroutineScope = CoroutineScope(Dispatchers.Main)
    private val rootSource = "Root"
    /**
     * Stays "Root" unless onCreate finds a fromSource argument, and isRootFragment compares
     * against it.
     */
    var fromSource = rootSource

    private var processingDialog: Dialog? = null

    // With a customized CP UI only these fragments show their own toasts and dialogs
    private val showUi: Boolean
        get() =
            if (ConfigUtil.cpCustomizedUi) {
                // Matched against the class simple name, so a subclass that is renamed drops out
                // of this list.
                listOf("OmniEmailLoginFragment",
                    "OmniBindEmailAccountFragment",
                    "OmniResetPasswordFragment",
                ).contains(clazzSimpleName)
            } else {
                true
            }


    abstract fun initViewModel()

    abstract fun initView()

    /**
     * Does nothing to visibility before the view is inflated, but the flag is still stored.
     */
    var hidden: Boolean = false
        set(value) {
            field = value
            if (value) {
                fragmentView?.visibility = View.GONE
            } else {
                fragmentView?.visibility = View.VISIBLE
            }
        }

    fun isRootFragment(): Boolean = this.fromSource == rootSource

    fun logMessage(message: () -> String) {
    }

    fun navigateBack() {
        NavHostFragment.findNavController(this).navigateUp()
    }

    fun navigateTo(resId: String, args: Bundle = Bundle.EMPTY) {
        // The action id name joins the converted class name and the converted resId with an
        // underscore, and that id must exist in the navigation graph.
        val actionIdName = "${camelToUnderscore(clazzSimpleName)}_${camelToUnderscore(resId)}"
        navigateBy(actionIdName, args)
    }

    private fun navigateBy(actionIdName: String, args: Bundle) {
        NavHostFragment.findNavController(this).navigate(
            getId(actionIdName, requireContext()),
            args
        )
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The !! throws for an anonymous subclass, whose simple name is null.
        clazzSimpleName = this::class.simpleName!!
        TAG = clazzSimpleName

        if (fragmentViewName.isBlank()) {
            fragmentViewName = camelToUnderscore(clazzSimpleName)
        }

        // The layout is resolved by name, so the layout file must be named after fragmentViewName.
        this.fragmentViewId = getLayoutId(fragmentViewName, context)
        logMessage { "$fragmentViewName onAttach" }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logMessage { "$fragmentViewName onCreate" }
        // If arguments exist but have no fromSource key, the value falls back to rootSource.
        arguments?.let { fromSource = it.getString("fromSource", rootSource) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logMessage { "$fragmentViewName onCreateView" }
        // Inflating only once is what lets the hidden state and the views already set up by
        // initView survive view recreation.
        if (fragmentView == null) {
            fragmentView =
                inflater.inflate(fragmentViewId, container, false)
        }
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logMessage { "$fragmentViewName onViewCreated" }
        if (!initialized) {
            initialized = true
            initViewModel()
            initView()
        }
    }

    override fun onResume() {
        super.onResume()
        logMessage { "$fragmentViewName onResume" }
    }

    override fun onStop() {
        super.onStop()
        logMessage { "$fragmentViewName onStop" }
    }


    fun showMessage(errorPair: Pair<Int, String>) {
        if (showUi) {
            // Only debug builds log, and the log shows the string half of the pair alone.
            if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "Toast message => ${errorPair.second}")
            showShortToast(errorPair.second, context = activity)
        } else {
            if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", errorPair.toString())
        }
    }

    fun finishAndExit() {
        // requireActivity throws IllegalStateException when the fragment is detached. The finally
        // block then tries the nullable activity instead.
        try {
            requireActivity().finish()

        } catch (e: IllegalStateException) {
        } catch (e: Exception) {
        } finally {
            try {
                activity?.finish()
            } catch (_: Exception) {
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        logMessage { "$fragmentViewName onDetach" }
    }

    override fun onDestroy() {

        // The dialog is dismissed before the scope is cancelled and before super.onDestroy, while
        // the dialog can still be cancelled.
        dismissProcessingDialog()

        try {
            coroutineScope.cancel()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        super.onDestroy()
        logMessage { "$fragmentViewName onDestroy" }
    }


    fun showProcessingDialog() {
        if (showUi) {
            // Each call makes a new dialog and replaces the reference, so only the latest dialog
            // is dismissed later.
            processingDialog = DialogUtil.createProcessingDialog(
                requireActivity(),
                getString("omni_sg_account_is_processing", requireContext()),
                true
            )
            // Cancelling the dialog by the user forwards to the view model to stop the running
            // operation.
            processingDialog?.setOnCancelListener { vm.cancelOperation() }
            processingDialog?.show()
        }
    }

    fun dismissProcessingDialog() {
        try {
            processingDialog?.apply {
                // Clears the listener first, so a dismissal started by code does not call
                // vm.cancelOperation.
                setOnCancelListener { }
                cancel()
            }
            processingDialog = null
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

}
