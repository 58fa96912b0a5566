/*
 * Read-only property delegate that finds a view in a fragment's view and caches it for the life of
 * that view. The id comes from an explicit viewId, else from an id name given to the secondary
 * constructor. Failing both, it comes from a name built from the fragment's class simple name and
 * the property name.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.velberia.shiyou.omnisdk.basic.camelToUnderscore
import com.velberia.shiyou.omnisdk.basic.getId
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A viewId of 0, the default, means no id was given, so the lookup falls back to names.
 */
class FragmentViewPropertyDelegate<T : View>(
    @IdRes
    private val viewId: Int = 0
) : ReadOnlyProperty<Fragment, T> {

    /**
     * Set only by the secondary constructor. When empty, the name is built from the class and
     * property.
     */
    private var viewIdName: String = ""

    constructor(viewIdName: String) : this() {
        this.viewIdName = viewIdName
    }

    private fun buildResourceIdName(clazzSimpleName: String, propertyName: String): String =
        "${camelToUnderscore(clazzSimpleName)}_${camelToUnderscore(propertyName)}"


    private var targetView: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        if (targetView == null) {
            // Needs a context and a created view; a failed lookup leaves targetView null, so the
            // next read tries again. A found view is dropped when the fragment's view is destroyed,
            // so a recreated view is looked up again.
            targetView = try {
                // viewId wins when positive, then viewIdName, then the derived name.
                val resourceId = if (viewId > 0) viewId else {
                    if (viewIdName.isNotEmpty()) {
                        getId(viewIdName, thisRef.requireContext())
                    } else {
                        getId(
                            buildResourceIdName(
                                thisRef.javaClass.simpleName,
                                property.name
                            ),
                            thisRef.requireContext()
                        )
                    }
                }
                // view is null before onCreateView or after onDestroyView, and then nothing is
                // cached and no observer is added.
                thisRef.view?.findViewById<T>(resourceId)?.also {
                    thisRef.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) targetView = null
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return targetView as T
    }

}
