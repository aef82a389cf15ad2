/*
 * Compound view that wraps a password input and an eye toggle. Init inflates the layout, turns off
 * quick delete, builds the transformation maps, starts the input masked and wires the toggle. Each
 * click switches between PasswordTransformationMethod and HideReturnsTransformationMethod, swaps
 * the icon and moves the cursor to the end. Child views are found through findCachedView, which
 * stores lookups by id.
 */
package com.evrario.sffood.user.lib.pass.view

import android.content.Context
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.evrario.sffood.user.lib.pass.AppResources

class PasswordEditor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private val viewCache = mutableMapOf<Int, View>()

    private lateinit var availTypeMap: HashMap<TransformationMethod, TransformationMethod>
    private lateinit var btnResMap: HashMap<TransformationMethod, Int>

    /**
     * If the input is missing or isn't a QuickDelEditView, this returns a new empty Editable
     * instead of null. Edits to that fallback reach no view.
     */
    val editableText: Editable
        get() {
            val editView =findCachedView(AppResources.ViewIds.passwordInput) as? QuickDelEditView
            return editView?.editableText ?: Editable.Factory.getInstance().newEditable("")
        }

    /**
     * Property initializers and init blocks run in declaration order, so viewCache above is ready
     * before initView uses it.
     */
    init {
        initView(context)
    }

    /**
     * The views must be inflated before any lookup. Maps and listeners are set up only after the
     * views exist.
     */
    private fun initView(context: Context) {
        val id = AppResources.LayoutIds.passwordEditor
        View.inflate(context, id, this)
        (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).setQuickDelEnable(false)
        initMaps()
        initListeners()
    }

    private fun initMaps() {
        availTypeMap = HashMap()
        // Each transformation maps to the other one, so a lookup gives the mode to switch to.
        availTypeMap[HideReturnsTransformationMethod.getInstance()] = PasswordTransformationMethod.getInstance()
        availTypeMap[PasswordTransformationMethod.getInstance()] = HideReturnsTransformationMethod.getInstance()

        btnResMap = HashMap()
        btnResMap[HideReturnsTransformationMethod.getInstance()] = AppResources.DrawableIds.eyeClosed
        btnResMap[PasswordTransformationMethod.getInstance()] = AppResources.DrawableIds.eyeOpen
    }

    private fun initListeners() {

        (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).transformationMethod = PasswordTransformationMethod.getInstance()

        (findCachedView(AppResources.ViewIds.toggleButton)as ImageView).setOnClickListener {
            // getInstance returns shared instances, so this equality check spots the masked mode.
            // Any other method, including null, goes to the else branch and becomes masked.
            val curType = (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).transformationMethod //当前的显示方式


            // In both branches the cursor is set to the end of the text, or to 0 when the text is
            // null.
            if (PasswordTransformationMethod.getInstance() == curType) {//当输入不可见时，切换后可见
                (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).transformationMethod = HideReturnsTransformationMethod.getInstance()
                (findCachedView(AppResources.ViewIds.toggleButton)as ImageView).setImageResource(AppResources.DrawableIds.eyeOpen)
                (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).setSelection((findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).text?.length ?: 0)
            } else {
                (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).transformationMethod = PasswordTransformationMethod.getInstance()
                (findCachedView(AppResources.ViewIds.toggleButton)as ImageView).setImageResource(AppResources.DrawableIds.eyeClosed)
                (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).setSelection((findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).text?.length ?: 0)
                (findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).setSelection((findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView).text?.length ?: 0)
            }
        }
    }

    /**
     * Unlike editableText, this throws if the input is missing.
     */
    val editor: QuickDelEditView get() {
        return findCachedView(AppResources.ViewIds.passwordInput) as QuickDelEditView
    }

    private fun findCachedView(viewResId: Int): View? {
        return viewCache[viewResId] ?: findViewById<View>(viewResId)?.also { viewCache[viewResId] = it }
    }

}
