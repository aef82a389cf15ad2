/*
 * The password tab of the login screen, which collects company, account, password and captcha and
 * submits them. Company and account are kept in sync both ways between their text fields and
 * LoginPwdViewModel, and are prefilled from PassManager. A captcha token and image URL are fetched
 * over the network into CaptchaViewModel, and the token is sent with the login request. The login
 * response decides the next screen: company choice, password change, audit result, info submission
 * or finishing login. Tab clicks write to the parent fragment's shared view model, so that
 * fragment must be this one's parent.
 */
package com.evrario.sffood.user.lib.pass.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.dialog.DialogFragmentButton
import com.evrario.lib.nxdesign.dialog.DialogStyle
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.model.BoolEnum
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.lib.pass.R
import com.evrario.sffood.user.lib.pass.launchLogin
import com.evrario.sffood.user.lib.pass.task.GetCaptchaTask
import com.evrario.sffood.user.lib.pass.task.PwdLoginTask
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.CaptchaImageView
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.PasswordEditor
import com.evrario.sffood.user.lib.pass.view.QuickDelEditView

class LoginPasswordFragment : BaseFragment() {
    override fun getContentLayoutId() = R.layout.login_pwd

    companion object Factory {
        fun newInstance() = LoginPasswordFragment()
    }

    /**
     * Scoped to the parent fragment, so changing type here switches the parent's visible login tab
     * rather than a private copy.
     */
    private val loginViewModel: LoginFragment.LoginViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * These two are scoped to this fragment, so their values survive view recreation but are not
     * shared with sibling tabs.
     */
    private val pwdViewModel: LoginPwdViewModel by viewModels()
    private val captchaViewModel: CaptchaImageView.CaptchaViewModel by viewModels()

    /**
     * Prefills from the last successful login, but only when the stored value is non-empty and the
     * view model field is still null. A value already held from an earlier view is never
     * overwritten. For example, with a stored job number "1001" and account null, account becomes
     * "1001"; if account is already "", it stays "".
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        PassManager.loginCompanyShort?.let {
            if (it.isNotEmpty() && pwdViewModel.company.value == null) {
                pwdViewModel.company.value = it
            }
        }
        PassManager.loginJobNumber?.let {
            if (it.isNotEmpty() && pwdViewModel.account.value == null) {
                pwdViewModel.account.value = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.smsTab).setOnClickListener(::onSmsTabClick)
        requireView().findViewById<ConstraintLayout>(R.id.emailTab).setOnClickListener(::onEmailTabClick)

        // The group reports whether all four editors are filled, and that result is written to
        // keyboardShown, which is one of the two inputs of loginEnabled.
        EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                pwdViewModel.keyboardShown.value = true
            }

            override fun onNotAllFilled() {
                pwdViewModel.keyboardShown.value = false
            }
        }).apply {
            addEditor(requireView().findViewById(R.id.inputCompanyEt), "company")
            addEditor(requireView().findViewById(R.id.inputAccountEt), "account")
            addEditor(requireView().findViewById<PasswordEditor>(R.id.pwdEditor).editor, "pwd")
            addEditor(requireView().findViewById(R.id.captchaEt), "captcha")
        }
        // Removing before adding keeps the single lazily created watcher from being registered
        // twice on the same field.
        requireView().findViewById<QuickDelEditView>(R.id.inputCompanyEt).removeTextChangedListener(companyWatcher)
        requireView().findViewById<QuickDelEditView>(R.id.inputCompanyEt).addTextChangedListener(companyWatcher)
        requireView().findViewById<QuickDelEditView>(R.id.inputAccountEt).removeTextChangedListener(accountWatcher)
        requireView().findViewById<QuickDelEditView>(R.id.inputAccountEt).addTextChangedListener(accountWatcher)

        pwdViewModel.apply {
            pwdVisible.observe(viewLifecycleOwner) {
                requireView().findViewById<ImageView>(R.id.pwdToggleIv).isSelected = it
            }
            loginEnabled.observe(viewLifecycleOwner) {
                requireView().findViewById<TextView>(R.id.loginTv).isEnabled = it
            }
            // The inequality check breaks the loop setText → watcher → account value → observer →
            // setText. It also avoids resetting the cursor when the field already shows the value.
            account.observe(viewLifecycleOwner) {
                if (requireView().findViewById<QuickDelEditView>(R.id.inputAccountEt).text.toString() != it) {
                    requireView().findViewById<QuickDelEditView>(R.id.inputAccountEt).setText(it)
                }
            }
            company.observe(viewLifecycleOwner) {
                if (requireView().findViewById<QuickDelEditView>(R.id.inputCompanyEt).text.toString() != it) {
                    requireView().findViewById<QuickDelEditView>(R.id.inputCompanyEt).setText(it)
                }
            }
        }

        captchaViewModel.apply {
            // loadingState is passed straight to setErrorVisible; requestCaptcha posts false to it
            // after a successful fetch.
            loadingState.observe(viewLifecycleOwner) {
                requireView().findViewById<CaptchaImageView>(R.id.captchaIv).setErrorVisible(it)
            }
            hintText.observe(viewLifecycleOwner) {
                requireView().findViewById<CaptchaImageView>(R.id.captchaIv).showHintText(it)
            }
            // tipText holds the captcha image URL, not display text.
            tipText.observe(viewLifecycleOwner) {
                requireView().findViewById<CaptchaImageView>(R.id.captchaIv).loadCaptchaImage(it)
            }
        }
        // Throttled so rapid taps do not start several captcha requests at once.
        requireView().findViewById<CaptchaImageView>(R.id.captchaIv).setOnThrottledClickListener {
            requestCaptcha()
        }

        requireView().findViewById<ImageView>(R.id.pwdToggleIv).setOnClickListener(::onPwdVisibilityClick)
        requireView().findViewById<TextView>(R.id.forgetPwdEt).setOnThrottledClickListener {
            DialogBuilderFactory.create(requireActivity())
                .message("请联系管理员在管理后台帮您重置密码")
                .addButton(DialogFragmentButton("我知道了", DialogStyle.PRIMARY) {
                    it.dismissAllowingStateLoss()
                })
                .build().show()
        }

        // Throttled so a double tap does not send two login requests.
        requireView().findViewById<TextView>(R.id.loginTv).setOnThrottledClickListener {
            submitLogin()
        }

        // Offsets count characters: positions 7 to 12 (end 13 exclusive) cover the first bracketed
        // title including its brackets, and 15 to 20 (end 21) cover the second. Editing the
        // sentence means recomputing all eight ranges below.
        val spannableString = SpannableStringBuilder("我已阅读并同意《用户协议》以及《隐私政策》")
        spannableString.setSpan(UnderlineSpan(), 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                this@LoginPasswordFragment.wrapFragment().safeNavigate(LoginFragmentDirections.toWeb("https://static.example/localservice/protocols/user.html", "用户协议"))
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }
        }, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The current time is appended as a query parameter, so each tap requests a
                // distinct URL.
                this@LoginPasswordFragment.wrapFragment().safeNavigate(LoginFragmentDirections.toWeb("https://static.example/localservice/protocols/privacy.html?t=${System.currentTimeMillis()}", "隐私政策"))
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }
        }, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.primary)), 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.primary)), 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.protocolTv).text = spannableString
        // The transparent highlight hides the tap highlight. LinkMovementMethod is what routes
        // touches to the ClickableSpans; without it the links do nothing.
        requireView().findViewById<TextView>(R.id.protocolTv).highlightColor = Color.TRANSPARENT
        requireView().findViewById<TextView>(R.id.protocolTv).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Only the parent's type is changed here; the parent reacts to it.
     */
    private fun onSmsTabClick(view: View) {
        loginViewModel.type.value = LoginFragment.Type.Sms
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onEmailTabClick(view: View) {
        loginViewModel.type.value = LoginFragment.Type.Email
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onPwdVisibilityClick(view: View) {
        pwdViewModel.togglePwdVisible()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * errorText holds the captcha token, so a captcha is fetched on resume only when no token is
     * held yet, for example on first display or after clearInputs emptied it.
     */
    override fun onResume() {
        super.onResume()
        if (captchaViewModel.errorText.value.isNullOrEmpty()) {
            requestCaptcha()
        }
    }

    /**
     * Shows the loading hint, then fetches a token and image URL. A missing response, non-zero
     * errno, or an empty token or URL each shows the error hint and a toast and stops. On success
     * the token goes to errorText, the URL to tipText and loadingState to false. postValue applies
     * asynchronously, so these values are not readable immediately after posting.
     */
    private fun requestCaptcha() {
        captchaViewModel.showLoadingHint()
        NetworkManager.getRecorder(this).execute(
            GetCaptchaTask.Parameters(),
            GetCaptchaTask::class.java
        ) {
            val response = it.response
            if (response == null || response.errno != 0) {
                captchaViewModel.showErrorHint()
                // Uses the server's message when a response exists, otherwise a local string
                // resource.
                NXToast.showError(response?.errMsg ?: requireContext().getString(R.string.load_failed))
                return@execute
            }
            val token = it.response?.data?.token
            val url = it.response?.data?.url
            if (token.isNullOrEmpty()) {
                captchaViewModel.showErrorHint()
                NXToast.showError("token is empty")
                return@execute
            }
            if (url.isNullOrEmpty()) {
                captchaViewModel.showErrorHint()
                NXToast.showError("url is empty")
                return@execute
            }
            captchaViewModel.errorText.postValue(token)
            captchaViewModel.tipText.postValue(url)
            captchaViewModel.loadingState.postValue(false)
        }
    }

    /**
     * All four fields are trimmed before sending. The captcha token comes from errorText, as
     * stored by requestCaptcha. The loading indicator is dismissed first thing in the callback,
     * whatever the outcome.
     */
    private fun submitLogin() {
        val companyShort: String = requireView().findViewById<QuickDelEditView>(R.id.inputCompanyEt).text.toString().trim()
        val jobNumber: String = requireView().findViewById<QuickDelEditView>(R.id.inputAccountEt).text.toString().trim()
        val pwd: String = requireView().findViewById<PasswordEditor>(R.id.pwdEditor).editableText.toString().trim()
        val captcha: String = requireView().findViewById<QuickDelEditView>(R.id.captchaEt).text.toString().trim()
        val captchaToken: String = captchaViewModel.errorText.value.toString()
        showLoading()
        NetworkManager.getRecorder(this).apply {
            execute(
                PwdLoginTask.Parameters(
                    companyShort, jobNumber,
                    pwd, captcha, captchaToken
                ), PwdLoginTask::class.java
            ) {
                dismissLoading()
                val model = it.response
                val data = model?.data
                if (model?.errno == 0) {
                    val fsUss = data?.fsUss
                    val ussExtend = data?.ussExtend
                    // Saved only on errno 0; onAttach reads these back to prefill the next login
                    // screen.
                    PassManager.loginCompanyShort = companyShort
                    PassManager.loginJobNumber = jobNumber

                    val companyList = data?.companyList
                    val companyArray = companyList?.toTypedArray()
                    // The routes are checked in order. More than one company goes to company
                    // choice, even if fsUss is set. Otherwise an empty fsUss with isChange False
                    // goes to password change. An empty fsUss with the employee verify flag goes
                    // to audit result or info submission, depending on authInfoSubmitted. An empty
                    // fsUss without that flag shows an error. Only a non-empty fsUss finishes
                    // login.
                    if (companyArray != null && companyArray.size > 1) {
                        this@LoginPasswordFragment.wrapFragment().safeNavigate(
                            LoginFragmentDirections.toChooseCompany(
                                companyArray,
                                null,
                                AuditType.JobNum,
                                null,
                                jobNumber
                            )
                        )
                    } else if (fsUss.isNullOrEmpty()) {
                        if (data?.isChange == BoolEnum.False) {
                            this@LoginPasswordFragment.wrapFragment().safeNavigate(
                                LoginFragmentDirections.toModifyPwd(
                                    companyId = data.companyId.toString(),
                                    jobNumber = jobNumber,
                                    oldPwd = pwd,
                                    changeToken = data.changeToken ?: ""
                                )
                            )
                            clearInputs()
                        } else {
                            val employeeVerifyFlag = data?.employeeVerifyFlag == BoolEnum.True
                            val authInfoSubmitted = data?.authInfoSubmitted == BoolEnum.True
                            if (employeeVerifyFlag) {
                                if (authInfoSubmitted) {
                                    this@LoginPasswordFragment.wrapFragment().safeNavigate(
                                        LoginFragmentDirections.toAuditResult(
                                            null,
                                            null,
                                            jobNumber,
                                            data?.companyId.toString(),
                                            AuditType.JobNum
                                        )
                                    )
                                    clearInputs()
                                } else {
                                    this@LoginPasswordFragment.wrapFragment().safeNavigate(
                                        LoginFragmentDirections.toCommitInfo(
                                            (data?.jobNumberVerifyFlag ?: BoolEnum.False).toBoolean(),
                                            (data?.employeeNameVerifyFlag ?: BoolEnum.False).toBoolean(),
                                            data?.companyId ?: 0L,
                                            null,
                                            AuditType.JobNum,
                                            null,
                                            jobNumber
                                        )
                                    )
                                    clearInputs()
                                }
                            } else {
                                NXToast.showError("登录失败，请重试")
                            }
                        }
                    } else {
                        // fsUss is non-null here because isNullOrEmpty was false; a missing
                        // ussExtend is sent as an empty string.
                        launchLogin(fsUss, ussExtend ?: "")
                    }
                } else {
                    // On any failure, including a missing response, a new captcha is requested so
                    // the next attempt uses a fresh token.
                    NXToast.showError(model?.errMsg ?: "登录失败，请重试")
                    requestCaptcha()
                }
            }
        }
    }

    /**
     * Clears the captcha token and URL plus the password and captcha fields, but keeps company and
     * account. Because errorText becomes empty, the next onResume fetches a new captcha.
     */
    private fun clearInputs() {
        captchaViewModel.errorText.value = ""
        captchaViewModel.tipText.value = ""
        requireView().findViewById<PasswordEditor>(R.id.pwdEditor).editor.setText("")
        requireView().findViewById<QuickDelEditView>(R.id.captchaEt).setText("")
    }

    /**
     * Created once per fragment on first use and copies typed text into account. The comparison
     * keeps it from re-setting a value that the account observer just wrote.
     */
    private val accountWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.toString() != pwdViewModel.account.value) {
                    pwdViewModel.account.value = s.toString()
                }
            }
        }
    }

    /**
     * Same as accountWatcher, but for the company field and company value.
     */
    private val companyWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (s.toString() != pwdViewModel.company.value) {
                    pwdViewModel.company.value = s.toString()
                }
            }
        }
    }

    /**
     * Holds the password visibility and login-button state. loginEnabled is recomputed whenever
     * pwdVisible or keyboardShown changes and is true only when both are true. For example, all
     * fields filled (keyboardShown true) with pwdVisible false gives false; a toggle to true then
     * gives true.
     */
    class LoginPwdViewModel : ViewModel() {
        val pwdVisible = MutableLiveData(false)
        val loginEnabled = MutableLiveData(false)
        val keyboardShown = MutableLiveData(false)
        val account = MutableLiveData<String>()
        val company = MutableLiveData<String>()

        /**
         * observeForever is used because a ViewModel has no lifecycle owner. Both observers fire
         * once at registration with the initial false values, so loginEnabled starts as false.
         */
        init {
            keyboardShown.observeForever(::onKeyboardShownChanged)
            pwdVisible.observeForever(::onPwdVisibleChanged)
        }

        private fun onKeyboardShownChanged(isShown: Boolean?) {
            updateLoginEnabled()
        }

        private fun onPwdVisibleChanged(isVisible: Boolean?) {
            updateLoginEnabled()
        }

        private fun updateLoginEnabled() {
            // Comparing with == true treats a null value as false.
            loginEnabled.value = (pwdVisible.value == true) && (keyboardShown.value == true)
        }

        /**
         * Posted rather than set, so reading pwdVisible right after the toggle still returns the
         * old value until the main thread applies it.
         */
        fun togglePwdVisible() {
            pwdVisible.postValue(pwdVisible.value != true)
        }
    }
}
