package com.velberia.shiyou.omnisdk.project.ui

import android.os.Bundle
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity

/**
 * Hosts one fragment over a translucent window for callers that are not AppCompat activities.
 * The extra "fragmentClassName" names the fragment, "fragmentArguments" is its argument bundle.
 */
class FragmentContainerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment itself
        if (savedInstanceState != null) {
            return
        }
        val className = intent.getStringExtra("fragmentClassName")
        if (className.isNullOrEmpty()) {
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, className)
        fragment.arguments = intent.getBundleExtra("fragmentArguments")
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .commit()
    }
}
