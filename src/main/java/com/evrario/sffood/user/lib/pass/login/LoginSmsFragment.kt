/*
 * Runs the SMS-code login screen: the user types a phone number, requests a code, types the code
 * and submits, and the server reply picks the next screen. Typed phone text is mirrored into
 * LoginSmsViewModel's LiveData, and observers set up in onViewCreated turn its derived flags into
 * the send button's flag, the checkbox state and the login button's enabled state. Switching to
 * password or email login only writes the type held by the parent fragment's LoginViewModel.
 * Sending a code starts the button countdown, and a successful login either calls launchLogin or
 * opens company selection.
 */
package com.evrario.sffood.user.lib.pass.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.lib.pass.launchLogin
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel
import com.evrario.sffood.user.lib.pass.task.SendSmsCodeTask
import com.evrario.sffood.user.lib.pass.task.SmsLoginResultModel
import com.evrario.sffood.user.lib.pass.task.SmsLoginTask
import com.evrario.sffood.user.lib.pass.task.SmsResponseModel
import com.evrario.sffood.user.lib.pass.util.ToastHelper
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.CountDownButton
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.QuickDelEditView

class LoginSmsFragment : BaseFragment() {
    companion object Factory {
        fun newInstance() = LoginSmsFragment()
    }

    /**
     * Scoped to the parent fragment, so writing type here is seen by the parent; this needs the
     * fragment to be hosted inside another fragment.
     */
    private val loginViewModel by viewModels<LoginFragment.LoginViewModel>({ requireParentFragment() })
    private val smsViewModel by viewModels<LoginSmsViewModel>()

    override fun getContentLayoutId(): Int = AppResources.LayoutIds.fragment_login_sms

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Seeds the phone field from the last successful login, but only while phoneText is still
        // null, so a value already held by a retained ViewModel is not overwritten.
        PassManager.loginUserPhone?.takeIf { it.isNotEmpty() && smsViewModel.phoneText.value == null }?.let {
            smsViewModel.phoneText.value = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.passwordLoginLayout).setOnClickListener {
            loginViewModel.type.value = LoginFragment.Type.Password
        }
        requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.emailLoginLayout).setOnClickListener {
            loginViewModel.type.value = LoginFragment.Type.Email
        }
        // The group reports whether both registered editors are filled, and that result is stored
        // in agreed, one of the two inputs to loginEnabled.
        val editGroup = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                smsViewModel.agreed.value = true
            }
            override fun onNotAllFilled() {
                smsViewModel.agreed.value = false
            }
        })
        val phoneEditText = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputPhoneEt)
        editGroup.addEditor(phoneEditText, "phone")
        val vcodeEditText = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.smsCodeEt)
        editGroup.addEditor(vcodeEditText, "vcode")
        val btnSendSms = requireView().findViewById<CountDownButton>(AppResources.ViewIds.sendSmsBtn)
        btnSendSms.setOnThrottledClickListener {
            // Only an explicit false blocks sending; the flag starts false, so the protocol box
            // must be ticked first.
            if (smsViewModel.protocolChecked.value == false) {
                NXToast.showNormal("请先阅读并同意以下条款")
                return@setOnThrottledClickListener
            }
            sendSms()
        }
        // Removing before adding attaches the single lazy watcher at most once to this view.
        phoneEditText.removeTextChangedListener(phoneWatcher)
        phoneEditText.addTextChangedListener(phoneWatcher)
        requireView().findViewById<ImageView>(AppResources.ViewIds.protocolCheckIv).setOnClickListener {
            smsViewModel.toggleProtocol()
        }
        val loginButton = requireView().findViewById<TextView>(AppResources.ViewIds.loginTv)
        loginButton.setOnThrottledClickListener {
            submitLogin()
        }
        // 协议文本
        val protocolText = "我已阅读并同意《用户协议》以及《隐私政策》"
        // Offsets 7 to 13 and 15 to 21 cover the two bracketed titles in the 21-character text,
        // brackets included; each range gets an underline, a click handler and the link colour, so
        // editing the text means recounting these offsets.
        val spannableString = SpannableStringBuilder(protocolText).apply {
            setSpan(UnderlineSpan(), 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(UnderlineSpan(), 15, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    wrapFragment().safeNavigate(LoginDirections.factory.toWeb("https://static.example/localservice/protocols/user.html", "用户协议"))
                }
            }, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Appending the current milliseconds gives every open a different URL.
                    wrapFragment().safeNavigate(LoginDirections.factory.toWeb("https://static.example/localservice/protocols/privacy.html?t=${System.currentTimeMillis()}", "隐私政策"))
                }
            }, 15, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(resources.getColor(AppResources.Colors.protocolLinkColor)), 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(resources.getColor(AppResources.Colors.protocolLinkColor)), 15, 21, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        val tvProtocol = requireView().findViewById<TextView>(AppResources.ViewIds.protocolTv)
        tvProtocol.text = spannableString
        // Hides the background that LinkMovementMethod paints over a pressed span.
        tvProtocol.highlightColor = Color.TRANSPARENT
        // Without this movement method the ClickableSpans never receive taps.
        tvProtocol.movementMethod = LinkMovementMethod.getInstance()
        // Observe
        smsViewModel.phoneValid.observe(viewLifecycleOwner) {
            requireView().findViewById<CountDownButton>(AppResources.ViewIds.sendSmsBtn).setPublicEnableFlag(it)
        }
        smsViewModel.protocolChecked.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(AppResources.ViewIds.protocolCheckIv).isSelected = it
        }
        smsViewModel.loginEnabled.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(AppResources.ViewIds.loginTv).isEnabled = it
        }
        // The watcher writes the field into phoneText and this observer writes phoneText back into
        // the field; the inequality check stops setText from re-firing the watcher with the same
        // value in a loop.
        smsViewModel.phoneText.observe(viewLifecycleOwner) { text ->
            val editText = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputPhoneEt)
            if (editText.text.toString() != text) {
                editText.setText(text)
            }
        }
    }

    // 文本变化监听同步到 ViewModel
    private val phoneWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                // Same loop guard from the other side: unchanged text is not posted again.
                if (text != smsViewModel.phoneText.value) {
                    smsViewModel.phoneText.value = text
                }
            }
        }
    }

    /**
     * Holds the screen state; phoneValid and loginEnabled are derived from the other fields and
     * are never set by the fragment.
     */
    class LoginSmsViewModel : ViewModel() {
        val phoneValid = MutableLiveData(false)
        val agreed = MutableLiveData(false)
        val protocolChecked = MutableLiveData(false)
        val loginEnabled = MutableLiveData(false)
        val phoneText = MutableLiveData<String>()

        init {
            // phoneValid is true exactly when checkEmptyAndWarn returns false for the current
            // text.
            phoneText.observeForever {
                phoneValid.value = !ToastHelper.checkEmptyAndWarn(it, false)
            }
            // Both sources recompute loginEnabled, so a change to either one updates the button;
            // for example, protocol ticked but a field empty gives false.
            agreed.observeForever { updateLoginEnabled() }
            protocolChecked.observeForever { updateLoginEnabled() }
        }
        private fun updateLoginEnabled() {
            loginEnabled.value = (protocolChecked.value == true) && (agreed.value == true)
        }
        fun toggleProtocol() {
            // postValue delivers later on the main thread, so protocolChecked, and through it
            // loginEnabled, update after this call returns; null is treated as unchecked.
            protocolChecked.postValue(!(protocolChecked.value ?: false))
        }
    }

    // 发送短信验证码
    private fun sendSms() {
        // Reads the EditText directly rather than phoneText; an empty number shows a toast and
        // sends no request.
        val phone = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputPhoneEt).text.toString()
        if (phone.isEmpty()) {
            NXToast.showNormal("请输入手机号")
            return
        }
        val para = SendSmsCodeTask.Parameters(phone)
        showLoading()
        // Every branch of the callback runs after dismissLoading, so the loading indicator closes
        // on success and on error.
        NetworkManager.getRecorder(this).execute(para, SendSmsCodeTask::class.java) { task ->
            dismissLoading()
            val errno = task.response?.errno
            when {
                errno == 0 -> {
                    // When the reply has no count, the countdown uses 60.
                    val next = task.response?.data?.count ?: 60
                    requireView().findViewById<CountDownButton>(AppResources.ViewIds.sendSmsBtn).startCountDown(next)
                }
                errno == 611 -> {
                    // errno 611 goes to mobile auth with the self-registration token, or an empty
                    // token when none came back.
                    val token = task.response?.data?.selfRegistrationToken ?: ""
                    wrapFragment().safeNavigate(LoginDirections.factory.toMobileAuth(phone, null, AuditType.Mobile, token))
                }
                else -> {
                    // A null response or missing message falls back to the generic retry text.
                    val errMsg = task.response?.errMsg ?: "获取短信验证码失败，请重试"
                    NXToast.showError(errMsg)
                }
            }
        }
    }

    // 短信登录逻辑
    private fun submitLogin() {
        val phone = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputPhoneEt).text.toString()
        // The code is not checked here; the login button is only enabled while loginEnabled is
        // true.
        val vcode = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.smsCodeEt).text.toString()
        val para = SmsLoginTask.Parameters(phone, vcode)
        showLoading()
        NetworkManager.getRecorder(this).execute(para, SmsLoginTask::class.java) { task ->
            dismissLoading()
            val isSuccess = task.response?.errno == 0
            if (isSuccess) {
                // Stored before navigating so the next onAttach can prefill this number.
                PassManager.loginUserPhone = phone
                val fsUss = task.response?.data?.fsUss
                val ussExtend = task.response?.data?.ussExtend ?: ""
                // A non-empty fsUss finishes login at once; otherwise the user picks a company
                // from the returned list, or from an empty array when the list is missing.
                if (!fsUss.isNullOrEmpty()) {
                    launchLogin(this, fsUss, ussExtend)
                } else {
                    // 跳转公司选择
                    wrapFragment().safeNavigate(
                        LoginDirections.factory.toChooseCompany(
                            task.response?.data?.companyList?.toTypedArray() ?: arrayOf<CompanyItemModel>(),
                            phone,
                            AuditType.Mobile,
                            null,
                            null
                        )
                    )
                }
            } else {
                // Any non-zero errno or a missing response shows the server message or the default
                // text.
                val errMsg = task.response?.errMsg ?: "登录失败，请重试"
                NXToast.showError(errMsg)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
