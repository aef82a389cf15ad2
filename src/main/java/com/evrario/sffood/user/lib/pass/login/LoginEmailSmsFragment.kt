/*
 * Drives the email and verification-code login screen: a nested ViewModel holds the email text,
 * the agreement state and the fill state as LiveData, and derives whether the send and login
 * controls are enabled. onAttach may seed the email from PassManager. onViewCreated wires the
 * inputs, the agreement text with its two clickable titles, and the observers that push ViewModel
 * state back onto the views. The email field and emailText stay in step both ways through
 * EmailTextWatcher and an observer, and each writes only when the values differ. Sending a code
 * and logging in each show a loader, run a task through NetworkManager, then hide the loader in
 * the callback and branch on errno to start a countdown, navigate or show an error.
 */
package com.evrario.sffood.user.lib.pass.login

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.model.BoolEnum
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.lib.pass.R
import com.evrario.sffood.user.lib.pass.launchLogin
import com.evrario.sffood.user.lib.pass.task.EmailLoginTask
import com.evrario.sffood.user.lib.pass.task.PwdLoginResultModel
import com.evrario.sffood.user.lib.pass.task.SendEmailLoginSmsCodeTask
import com.evrario.sffood.user.lib.pass.task.SmsResponseModel
import com.evrario.sffood.user.lib.pass.util.ToastHelper
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.CountDownButton
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.QuickDelEditView

class LoginEmailSmsFragment : BaseFragment() {

    /**
     * Scoped to this fragment by viewModels, so its state survives view recreation; the view layer
     * writes emailText, emailFocused and agreed, and reads emailValid, agreed, loginEnabled and
     * emailText back.
     */
    class LoginEmailSmsViewModel : ViewModel() {

        val emailValid = MutableLiveData(false)
        val emailFocused = MutableLiveData(false)
        val agreed = MutableLiveData(false)
        /**
         * Derived only in updateLoginEnabled; nothing else should write it, or the next agreed or
         * emailFocused change will overwrite the value.
         */
        val loginEnabled = MutableLiveData(false)
        val emailText = MutableLiveData<String>()

        /**
         * observeForever calls each handler at once for a field that already holds a value, so
         * loginEnabled is computed from the initial false values right away; emailText starts
         * unset, so emailValid stays false until an email is first written.
         */
        init {
            emailText.observeForever { onEmailChanged(it) }
            emailFocused.observeForever { onFocusChanged(it) }
            agreed.observeForever { onAgreedChanged(it) }
        }

        private fun onEmailChanged(email: String?) {
            updateEmailValid()
        }

        private fun onFocusChanged(focused: Boolean?) {
            updateLoginEnabled()
        }

        private fun onAgreedChanged(agreed: Boolean?) {
            updateLoginEnabled()
        }

        /**
         * A null email counts as an empty string; emailValid is the negation of
         * ToastHelper.checkEmptyAndWarn called with false as its second argument.
         */
        private fun updateEmailValid() {
            val email = emailText.value ?: ""
            emailValid.value = !ToastHelper.checkEmptyAndWarn(email, false)
        }

        /**
         * Both values must be exactly true, and null counts as false; for example, agreed true
         * with emailFocused false gives false.
         */
        private fun updateLoginEnabled() {
            loginEnabled.value = (agreed.value == true) && (emailFocused.value == true)
        }

        /**
         * Flips the current value, and null becomes true; postValue applies it on a later
         * main-thread dispatch, after which the agreed observer recomputes loginEnabled.
         */
        fun toggleAgreed() {
            agreed.postValue(agreed.value != true)
        }
    }

    private val layoutId = R.layout.lib_pass_fragment_login_email_sms
    /**
     * Internal so that EmailTextWatcher can write emailText directly.
     */
    internal val smsViewModel by viewModels<LoginEmailSmsViewModel>()
    /**
     * Obtained from the parent fragment's store, so this instance is the one the parent and any
     * sibling scoped the same way see.
     */
    private val typeViewModel by viewModels<LoginEmailFragment.LoginEmailTypeViewModel>({ requireParentFragment() })
    override fun getContentLayoutId() = layoutId

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val cached = PassManager.loginUserEmail
        // Seeds the email only while emailText is still unset, so a value the ViewModel already
        // kept across view recreation is not replaced by the cached one.
        if (!cached.isNullOrEmpty() && smsViewModel.emailText.value == null) {
            smsViewModel.emailText.value = cached
        }
    }

    /**
     * One watcher per fragment instance, which lets the remove-then-add below detach it before
     * attaching it again.
     */
    private val emailWatcher by lazy { EmailTextWatcher(this) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener maps the group's all-filled state onto emailFocused, so that field follows
        // whether both editors added below are filled rather than focus; together with agreed it
        // enables the login button.
        val group = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                smsViewModel.emailFocused.value = true
            }

            override fun onNotAllFilled() {
                smsViewModel.emailFocused.value = false
            }
        })
        val inputEmailEt = requireView().findViewById<QuickDelEditView>(R.id.inputEmailEt)
        group.addEditor(inputEmailEt, "email")
        val inputSmsCodeEt = requireView().findViewById<QuickDelEditView>(R.id.smsCodeEt)
        group.addEditor(inputSmsCodeEt, "smsCode")
        // Refuses to send when agreed is false and shows a toast instead; the throttled listener
        // limits repeated taps.
        requireView().findViewById<CountDownButton>(R.id.sendSmsBtn).setOnThrottledClickListener {
            if (smsViewModel.agreed.value == false) {
                NXToast.showNormal("请先阅读并同意以下条款")
                return@setOnThrottledClickListener
            }
            sendSmsCode()
        }

        // Removing first keeps the same watcher from being registered twice on this field.
        inputEmailEt.removeTextChangedListener(emailWatcher)
        inputEmailEt.addTextChangedListener(emailWatcher)

        requireView().findViewById<ImageView>(R.id.agreement_cb).setOnClickListener {
            onAgreeClick(it)
        }

        requireView().findViewById<TextView>(R.id.loginTv).setOnThrottledClickListener {
            login()
        }
        requireView().findViewById<TextView>(R.id.switch_password_tv).setOnClickListener {
            onSwitchPasswordClick(it)
        }

        // Ranges 7 to 13 and 15 to 21, end exclusive, cover the two bracketed titles, brackets
        // included; each range gets an underline, a click handler and the primary colour.
        val spannable = SpannableStringBuilder("我已阅读并同意《用户协议》以及《隐私政策》").apply {
            // 可点击的文字设置下划线
            setSpan(UnderlineSpan(), 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(UnderlineSpan(), 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // 可点击文字
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = "https://static.example/localservice/protocols/user.html"
                    wrapFragment(this@LoginEmailSmsFragment).safeNavigate(
                        LoginDirections.factory.toWeb(url, "用户协议")
                    )
                }
            }, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The current time in the query gives each click a distinct URL.
                    val url =
                        "https://static.example/localservice/protocols/privacy.html?t=${System.currentTimeMillis()}"
                    wrapFragment(this@LoginEmailSmsFragment).safeNavigate(
                        LoginDirections.factory.toWeb(url, "隐私政策")
                    )
                }
            }, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // 设置字体颜色
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.primary)),
                7,
                13,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.primary)),
                15,
                21,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        val agreementTv = requireView().findViewById<TextView>(R.id.agreement_tv)
        agreementTv.text = spannable
        // A zero highlight colour is fully transparent, so tapping a title leaves no highlight
        // behind.
        agreementTv.highlightColor = 0
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        agreementTv.movementMethod = LinkMovementMethod.getInstance()

        // These observers are bound to viewLifecycleOwner, so they stop when the view is destroyed
        // and are registered again on the next onViewCreated.
        smsViewModel.emailValid.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<CountDownButton>(R.id.sendSmsBtn).setPublicEnableFlag(it)
        })
        smsViewModel.agreed.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ImageView>(R.id.agreement_cb).isSelected = it
        })
        smsViewModel.loginEnabled.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.loginTv).isEnabled = it
        })
        // setText only when the text differs; the watcher then sees an equal value and writes
        // nothing back, which ends the round trip.
        smsViewModel.emailText.observe(viewLifecycleOwner, Observer {
            if (requireView().findViewById<EditText>(R.id.inputEmailEt).text.toString() != it) {
                requireView().findViewById<EditText>(R.id.inputEmailEt).setText(it)
            }
        })
    }

    private fun onAgreeClick(view: View) {
        smsViewModel.toggleAgreed()
    }

    /**
     * Writes to the ViewModel shared through the parent fragment instead of navigating from here.
     */
    private fun onSwitchPasswordClick(view: View) {
        typeViewModel.emailType.value = LoginEmailFragment.EmailType.EmailPwd
    }

    /**
     * Reads the email from the field as it stands, not trimmed, and returns with a toast when it
     * is empty.
     */
    private fun sendSmsCode() {
        val email = requireView().findViewById<EditText>(R.id.inputEmailEt).text.toString()
        if (email.isEmpty()) {
            NXToast.showNormal("请输入邮箱")
            return
        }
        showLoading()
        NetworkManager.getRecorder(this@LoginEmailSmsFragment).execute(
            SendEmailLoginSmsCodeTask.Parameters(email = email, type = 0),
            SendEmailLoginSmsCodeTask::class.java
        ) {
            // The loader is hidden before branching, so each result path leaves it closed.
            dismissLoading()
            val result: BaseResponseModel2<SmsResponseModel>? = it.response
            // A null response has a null errno and falls to the else branch with the default
            // message.
            when (result?.errno) {
                0 -> {
                    // Errno 0 starts a 60-unit countdown on the send button.
                    requireView().findViewById<CountDownButton>(R.id.sendSmsBtn)
                        .startCountDown(60)
                }

                611 -> {
                    // Errno 611 navigates to mobile authentication with the email and the returned
                    // token, using an empty string when none comes back.
                    val token = result?.data?.selfRegistrationToken ?: ""
                    wrapFragment(this@LoginEmailSmsFragment).safeNavigate(
                        LoginDirections.factory.toMobileAuth(
                            null,
                            email,
                            AuditType.Email,
                            token
                        )
                    )
                }

                else -> {
                    NXToast.showError(result?.errMsg ?: "获取邮箱验证码失败，请重试")
                }
            }
        }
    }

    /**
     * Both inputs are trimmed but not checked for emptiness here; the button is enabled only while
     * loginEnabled is true.
     */
    private fun login() {
        val email = requireView().findViewById<EditText>(R.id.inputEmailEt).text.toString().trim()
        val smsCode =
            requireView().findViewById<EditText>(R.id.smsCodeEt).text.toString().trim()
        showLoading()
        NetworkManager.getRecorder(this@LoginEmailSmsFragment).execute(
            EmailLoginTask.Parameter(
                employeeEmail = email,
                emailCode = smsCode
            ), EmailLoginTask::class.java
        ) { worker ->
            dismissLoading()
            val result: BaseResponseModel2<PwdLoginResultModel>? = worker.response
            val isSuccess = result?.errno == 0
            if (isSuccess) {
                // Caching the email on success lets onAttach prefill it on a later visit.
                PassManager.loginUserEmail = email
                val loginData = result?.data
                val fsUss = loginData?.fsUss
                val ussExtend = loginData?.ussExtend ?: ""
                // An empty or missing fsUss means no session was issued, so the company-selection
                // and verification flags pick the next screen.
                if (fsUss.isNullOrEmpty()) {
                    val companyList = result?.data?.companyList
                    if (!companyList.isNullOrEmpty()) {
                        // 账号关联多个公司时先选择公司
                        wrapFragment(this@LoginEmailSmsFragment).safeNavigate(
                            LoginDirections.factory.toSelectCompany(
                                companyList.toTypedArray(),
                                null,
                                AuditType.Email,
                                email,
                                null
                            )
                        )
                        // Returns from the callback, so the verification checks below run only
                        // when no company list came back.
                        return@execute
                    }
                    // Each flag counts only when exactly BoolEnum.True, so a null loginData or
                    // flag counts as false.
                    val employeeVerified =
                        loginData?.employeeVerifyFlag == BoolEnum.True
                    val authInfo =
                        loginData?.authInfoSubmitted == BoolEnum.True
                    if (employeeVerified) {
                        if (authInfo) {
                            // An unset companyId becomes the text "null" through toString.
                            wrapFragment(this@LoginEmailSmsFragment).safeNavigate(
                                LoginDirections.factory.toAuditResult(
                                    email = email,
                                    phone = null,
                                    jobNum = null,
                                    companyId = loginData?.companyId.toString(),
                                    AuditType.Email
                                )
                            )
                        } else {
                            // A missing flag defaults to BoolEnum.False and a missing companyId to
                            // 0.
                            wrapFragment(this@LoginEmailSmsFragment).safeNavigate(
                                LoginDirections.factory.toCommitInfo(
                                    (loginData?.jobNumberVerifyFlag ?: BoolEnum.False).toBoolean(),
                                    (loginData?.employeeNameVerifyFlag ?: BoolEnum.False).toBoolean(),
                                    loginData?.companyId ?: 0L,
                                    null,
                                    auditType = AuditType.Email,
                                    email = email,
                                    jobNum = null
                                )
                            )
                        }
                    } else {
                        // Errno 0 with no session, no companies and no verified employee still
                        // ends in this error toast.
                        NXToast.showError("登录失败，请重试")
                    }
                } else {
                    // A non-empty fsUss completes the login through launchLogin, with ussExtend
                    // defaulting to an empty string.
                    launchLogin(
                        this@LoginEmailSmsFragment,
                        fsUss = fsUss,
                        ussExtend = ussExtend
                    )
                }
            } else {
                NXToast.showError(
                    result?.errMsg ?: "登录失败，请重试"
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Each call returns a new instance with no arguments, so all state is set up in onAttach
         * and onViewCreated.
         */
        fun create() = LoginEmailSmsFragment()
    }
}
