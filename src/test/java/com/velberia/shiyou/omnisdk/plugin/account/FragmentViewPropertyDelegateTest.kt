package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velberia.shiyou.omnisdk.plugin.account.view.FragmentViewPropertyDelegate
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The views the account screens reach through [FragmentViewPropertyDelegate]. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FragmentViewPropertyDelegateTest {

    /** A fragment that, like a plain fragment, inflates a new view each time its view is created. */
    class LabelFragment : Fragment() {
        val label: TextView by FragmentViewPropertyDelegate(LABEL_ID)

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { addView(TextView(context).apply { id = LABEL_ID }) }
    }

    @Test
    fun aRecreatedViewIsLookedUpAgain() {
        val fragments = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val fragment = LabelFragment()
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.label.text = "first"

        // another screen over it, then back: the fragment's view is destroyed and made again
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        fragments.popBackStackImmediate()

        assertSame(fragment.requireView().findViewById<TextView>(LABEL_ID), fragment.label)
    }

    private companion object {
        val LABEL_ID = View.generateViewId()
    }
}
