/*
 * A FrameLayout that inflates a fixed account input layout, holding a text field and an optional
 * right-hand image area, and sets it up from the raw attribute values in its xml AttributeSet. The
 * constructors resolve the layout id and run initialize once. initialize finds the three child
 * views, reads the known attributes by name, then applies the background, input type, hint and
 * right image in that order. Callers can then read or write the text, show or hide the right area,
 * add text watchers and register a click callback. The click callback is kept in a field and read
 * at click time, so it can be set at any point after construction.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * 用于账户的输入控件组件<br><br>
 *
 * xml布局中支持的变量：<br>
 * 1、input_hint_text：输入项提示文本，引用字符型资源id<br>
 * 2、input_background_image：输入控件的背景图片，引用图片资源id<br>
 * 3、input_right_image：输入项右侧图片，无则不显示图片，引用图片资源id<br>
 * 4、input_content_type：输入项类型，目前支持密码、邮箱、手机号三种类型<br>
 **/
class OmniAccountInputWidget : FrameLayout {

    /**
     * Values read from input_content_type; any other integer gives plain text input.
     */
    companion object {
        //密码输入项
        const val CONTENT_TYPE_PASSWORD: Int = 0

        //邮箱输入项
        const val CONTENT_TYPE_EMAIL: Int = 1

        //手机号输入项
        const val CONTENT_TYPE_PHONE: Int = 2
    }

    private val TAG = OmniAccountInputWidget::class.java.simpleName

    private var layoutId: Int

    private lateinit var view: View

    private lateinit var rightImageViewContainer: RelativeLayout

    private lateinit var rightImageView: ImageView

    private lateinit var contentEt: EditText

    /**
     * Null until setRightImageViewContainerClickListener is called; before that, clicks on the
     * right area do nothing.
     */
    private var rightImageViewContainerClickListener: ((RelativeLayout) -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        // Must be set before initialize, which inflates this id.
        this.layoutId = "omni_account_input_widget".getLayoutId(context)
        this.initialize(attributeSet)
    }

    private fun initialize(attributeSet: AttributeSet?) {
        // 获取 Layout 渲染器
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // With attachToRoot true, inflate returns this widget itself, so `view` is the widget and
        // the background set below lands on the widget.
        this.view = layoutInflater.inflate(this.layoutId, this, true).apply {
            // The !! makes construction throw if the layout lacks any of these ids.
            this@OmniAccountInputWidget.rightImageViewContainer =
                this.findViewById<RelativeLayout>(
                    "omni_account_input_widget_right_iv_container"
                        .getId(this@OmniAccountInputWidget.context)
                )!!
            this@OmniAccountInputWidget.rightImageView = this.findViewById<ImageView>(
                "omni_account_input_widget_right_iv"
                    .getId(this@OmniAccountInputWidget.context)
            )!!
            this@OmniAccountInputWidget.contentEt =
                this.findViewById<EditText>("omni_account_input_widget_et".getId(this@OmniAccountInputWidget.context))!!
        }

        //预定义的输入项的属性变量，后续可根据这些变量来渲染输入项
        var backgroundImgRId = 0
        // Zero means no resource, and each apply step below checks for a value above 0.
        var rightImageRId = 0
        var hintText = ""
        // Email stays the default when the attribute is missing or its value fails to parse.
        var contentType = CONTENT_TYPE_EMAIL

        // A null AttributeSet, as from the one-argument constructor, gives zero, so every default
        // is kept.
        val attributeCount = attributeSet?.attributeCount ?: 0

        if (attributeCount > 0) {
            for (i in 0 until attributeCount) {
                val name = attributeSet?.getAttributeName(i) ?: ""

                // For a resource reference this raw value is "@" followed by the numeric id, which
                // toResourceId turns into an int.
                val value = attributeSet?.getAttributeValue(i) ?: ""

                when (name) {
                    "input_hint_text" -> {
                        // Example: "@123" gives 123 and a lookup; a value that does not parse
                        // gives 0, and the hint stays empty.
                        val hintTextRId = value.toResourceId()
                        if (hintTextRId > 0) {
                            try {
                                // If the lookup fails, the hint is reset to empty and is not
                                // applied below.
                                hintText = this.context.getString(hintTextRId)
                            } catch (e: Exception) {
                                if (DEBUG_MODE) {
                                    e.printStackTrace()
                                }
                                hintText = ""
                            }
                        }
                    }

                    "input_background_image" -> {
                        backgroundImgRId = value.toResourceId()
                    }

                    "input_right_image" -> {
                        rightImageRId = value.toResourceId()
                    }

                    "input_content_type" -> {
                        contentType = try {
                            // Expects a plain decimal: "2" selects phone, while "abc" throws and
                            // email is kept.
                            value.toInt()
                        } catch (e: Exception) {
                            if (DEBUG_MODE) {
                                e.printStackTrace()
                            }
                            CONTENT_TYPE_EMAIL
                        }
                    }
                }
            }
        }

        //读取的 backgroundImgRId 大于0
        if (backgroundImgRId > 0) {
            try {
                this.view.setBackgroundResource(backgroundImgRId)
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }

        // The password variation masks the typed characters.
        this.contentEt.inputType = when (contentType) {
            CONTENT_TYPE_PASSWORD -> {
                //返回密码类型的InputType
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

            CONTENT_TYPE_EMAIL -> {
                //返回邮箱类型的InputType
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
            }

            CONTENT_TYPE_PHONE -> {
                //返回手机号类型的InputType
                InputType.TYPE_CLASS_PHONE
            }

            else -> {
                // Integers outside 0 to 2, such as 5, land here.
                InputType.TYPE_CLASS_TEXT
            }
        }

        // A blank hint leaves in place whatever hint the layout defines.
        if (hintText.isNotBlank()) {
            this.contentEt.hint = hintText
        }

        // Hidden by default and shown only when a right image id was read.
        this.rightImageViewContainer.visibility = View.GONE

        if (rightImageRId > 0) {
            try {
                //显现图片区域,设置图片区域的图片
                //并配置图片区域的点击事件
                this.rightImageViewContainer.visibility = View.VISIBLE
                // Set as a background, so the image is stretched to the view's bounds.
                this.rightImageView.setBackgroundResource(rightImageRId)
                // The listener is attached only here, when a right image is given; the lambda
                // reads the field on each click.
                this.rightImageViewContainer.setOnClickListener {
                    this.rightImageViewContainerClickListener?.invoke(this.rightImageViewContainer)
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }

    }

    private fun String.toResourceId(): Int {
        var resourceId = 0
        try {
            resourceId = this.replace("@", "").toInt()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Error) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return resourceId
    }

    /**
     * 获取输入框的内容
     * @return 返回输入框的内容
     */
    fun getContent(): String {
        // Returns an empty string when nothing has been typed.
        return this.contentEt.text.toString()
    }

    /**
     * 设置输入框的内容
     * @param content 设置输入框的内容
     */
    fun setContent(content: String) {
        // Triggers any watchers added through setTextWatcher.
        this.contentEt.setText(content)
    }

    /**
     * 隐藏或者显现输入选项的图标区域,
     * @param isHide 为true时，隐藏对应的图标区域，否则显现图标区域
     */
    fun hideRightImageViewContainer(isHide: Boolean) {
        if (isHide) {
            this.rightImageViewContainer.visibility = View.GONE
        } else {
            this.rightImageViewContainer.visibility = View.VISIBLE
        }
    }

    /**
     * 给图标区域设置点击事件
     * @param listener 图标区域点击事件，传递出去的类型为 RelativeLayout 类型，
     * 可通过 rightImageViewContainer 的getId方法确定点击的是哪个区域
     */
    fun setRightImageViewContainerClickListener(listener: (RelativeLayout) -> Unit) {
        this.rightImageViewContainerClickListener = listener
    }

    /**
     * Each call adds another watcher without removing earlier ones, so callbacks add up; each
     * reports the full text after every change.
     */
    fun setTextWatcher(isTextChanged: (String) -> Unit) {
        this.contentEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //Do Nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                //Do Nothing
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    isTextChanged.invoke(s.toString())
                }
            }

        })
    }

}
