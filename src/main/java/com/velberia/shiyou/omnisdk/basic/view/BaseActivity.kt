/*
 * Base activity that catches any Throwable thrown by the superclass onCreate. It prints the stack
 * trace only when DEBUG_MODE is set, then finishes the activity instead of rethrowing.
 */
package com.velberia.shiyou.omnisdk.basic.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

open class BaseActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        }catch (e:Throwable){
            if(DEBUG_MODE){
                e.printStackTrace()
            }
            finish()
        }
    }
}
