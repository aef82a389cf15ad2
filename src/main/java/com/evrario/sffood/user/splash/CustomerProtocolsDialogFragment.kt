/*
 * Shows a non-cancelable privacy consent dialog in one of two modes chosen by the isRevoke
 * argument: a revoke mode with fixed text linking the user agreement and privacy policy, or an
 * update notice whose explanatory body the caller can supply. The companion show packs both
 * arguments into a bundle and skips adding a dialog while one with the same tag is already
 * present. onViewCreated reads those arguments, builds styled clickable text and wires both
 * buttons to the host activity through ProtocolListener. Links open in a browser chooser via
 * LinkSpan, and agreeing stores the current time in PrivacyAgreementStore.
 */
package com.evrario.sffood.user.splash

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.common.dsl.screenWidth
import com.evrario.lib.common.dsl.wrapActivity
import com.evrario.lib.common.resources.getColor
import com.evrario.lib.common.resources.dpToPx
import com.evrario.sffood.user.R
import com.evrario.sffood.user.lib.base.BaseDialogFragment
import com.evrario.sffood.user.lib.utils.ext.setThrottledClickListener
import com.evrario.sffood.user.support.privacy.PrivacyAgreementStore

/**
 * 隐私协议弹窗
 */
class CustomerProtocolsDialogFragment : BaseDialogFragment() {

    companion object {
        fun show(fragmentManager: FragmentManager, isRevoke: Boolean = false, content: String = "") {
            val tag = CustomerProtocolsDialogFragment::class.java.name
            val fragment = fragmentManager.findFragmentByTag(tag)
            // The class name is the tag, so repeated calls while the dialog is showing do nothing.
            if (fragment != null) return
            val dialogFragment = CustomerProtocolsDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isRevoke", isRevoke)
                    putString("content", content)
                }
            }
            dialogFragment.show(fragmentManager, tag)
        }
    }

    /*初始化布局*/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_fragment_customer_protocols, container, false)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            attributes = attributes.apply {
                // Width is the screen width minus 60 dp, in px, and is set in onResume so it is
                // reapplied each time the dialog resumes.
                width = dpToPx(requireActivity().wrapActivity().screenWidth() - 60)
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
        dialog?.apply {
            // Back presses and outside taps cannot close the dialog; inside this class, only the
            // agree handler dismisses it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Comparing with true turns missing arguments into false.
        val isRevoke = arguments?.getBoolean("isRevoke", false) == true
        // The supplied content is used only in the non-revoke branch.
        var privacyServiceContent = arguments?.getString("content", "").orEmpty()

        requireView().findViewById<TextView>(R.id.tv_title).text =
            if (isRevoke) "用户协议及隐私政策" else "隐私政策"
        requireView().findViewById<TextView>(R.id.disagreeTv).text =
            if (isRevoke) "撤回同意条款" else "不同意并退出"
        val spanAll = if (isRevoke) {
            val content = SpannableStringBuilder("在您注册或登录优选餐厅的过程中，您需要通过点击同意的形式在线签署《优选餐厅用户协议》、《优选餐厅隐私政策》，优选餐厅才可以向您提供相关业务功能\n\n点击同意即表示您已充分阅读、理解并接受其全部内容，并表明您也同意优选餐厅可以依据以上政策来处理您的个人信息\n\n点击撤回同意条款即表示您不同意协议或政策内容，当您撤回后，您将会自动退出登录，同时优选餐厅将无法继续为您提供应用内相关业务功能并且退出应用\n")
            // Offsets are hard-coded character indices: 32 to 42 covers the first bracketed title
            // including both brackets, and 43 to 53 the second, so any change to the text means
            // recounting them.
            content.setSpan(StyleSpan(Typeface.BOLD), 32, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(StyleSpan(Typeface.BOLD), 43, 43 + 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(UnderlineSpan(),32, 32 + 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(UnderlineSpan(), 43, 43 + 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(ForegroundColorSpan(getColor(R.color.color_5289ff)), 32, 42, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(ForegroundColorSpan(getColor(R.color.color_5289ff)), 43, 53, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            addLinkSpan(content, 32, 42, "https://static.example/protocols/user.html")
            // The current time is appended as the t query parameter, so the URL differs on every
            // build of the text.
            addLinkSpan(content, 43, 53, "https://static.example/protocols/privacy.html?t=${System.currentTimeMillis()}")
            content
        } else {
            if (privacyServiceContent.isEmpty()) {
                // Fallback body used when the caller passes no content or an empty string.
                privacyServiceContent =
                    "\n\n1、为向您提供相关基本业务功能，我们会收集、处理您必要的个人信息（如联系电话、地理位置等）\n\n2、未经您的授权同意，我们不会将您的信息分享给第三方或用于您未授权的其他用途\n\n3、您可以访问、更正您的个人信息，我们也为您提供了专门的个人信息保护联系方式"
            }
            val content = SpannableStringBuilder("感谢您一直以来的支持！为了更好地保护您的权益，我们更新了《优选餐厅平台隐私政策》，请您在点击同意之前仔细阅读并充分理解隐私政策各条款，为便于您理解，特向您说明如下：$privacyServiceContent\n")
            // 28 to 40 spans the bracketed policy title including its brackets; the variable
            // content is appended after it, so these offsets hold for any body length.
            content.setSpan(StyleSpan(Typeface.BOLD), 28, 40, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(UnderlineSpan(),28, 40, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.setSpan(ForegroundColorSpan(getColor(R.color.color_5289ff)), 28, 40, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            addLinkSpan(content, 28, 40, "https://static.example/protocols/privacy.html?t=${System.currentTimeMillis()}")
            content
        }

        requireView().findViewById<TextView>(R.id.tv_protocol).text = spanAll // 长协议
        // Removes the background highlight that would otherwise flash on a tapped link.
        requireView().findViewById<TextView>(R.id.tv_protocol).highlightColor = Color.TRANSPARENT
        // Without this movement method the ClickableSpan onClick handlers never fire.
        requireView().findViewById<TextView>(R.id.tv_protocol).movementMethod = LinkMovementMethod.getInstance() // 设置可点击

        // Disagree does not dismiss the dialog; it only notifies the activity, and nothing happens
        // if the activity does not implement ProtocolListener.
        requireView().findViewById<TextView>(R.id.disagreeTv).setThrottledClickListener {
            (requireActivity() as? ProtocolListener)?.onDisagree()
        }
        requireView().findViewById<TextView>(R.id.agreeTv).setThrottledClickListener {
            // The state-loss variant avoids an exception if the activity has already saved its
            // state.
            dismissAllowingStateLoss()
            (requireActivity() as? ProtocolListener)?.onAgree()
            // Stored after onAgree returns, so code inside onAgree still sees the previously
            // stored time.
            PrivacyAgreementStore.agreedTime = System.currentTimeMillis()
        }
    }

    /**
     * Implemented by the host activity; the safe casts in the click handlers drop the callbacks
     * when it is not.
     */
    interface ProtocolListener {
        fun onAgree()
        fun onDisagree()
    }

    private fun addLinkSpan(content: SpannableStringBuilder, start: Int, end: Int, url: String) {
        val linkSpan = LinkSpan(url, this)
        content.setSpan(linkSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Holds the fragment to reach its activity for launching and for the package manager check.
     */
    class LinkSpan(private val mUrl: String, private val fragment: CustomerProtocolsDialogFragment) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(mUrl)
            // resolveActivity returns null when no app can view the URL, which leads to the toast
            // instead of the chooser.
            if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                fragment.startActivity(Intent.createChooser(intent, "请选择浏览器"))
            } else {
                Toast.makeText(fragment.context, "请前往应用市场安装浏览器", Toast.LENGTH_SHORT).show()
            }
            // The click is reported to analytics whichever branch ran.
            SensorsDataAutoTrackHelper.trackViewOnClick(widget)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
