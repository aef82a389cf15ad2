/*
 * Drives the email-and-password login screen, which also needs an image captcha, and sends the
 * user to the next login step based on the server's answer. The fragment keeps the email field,
 * the three-field fill state and the password-eye state in LoginEmailPwdViewModel. It keeps the
 * captcha token and image URL in a CaptchaImageView.CaptchaViewModel. Views are found and
 * observers bound in onViewCreated, and onResume fetches a captcha when no token is held yet.
 * submitLogin sends the inputs together with the token. It then either launches the session via
 * launchLogin or navigates to company choice, password change, audit result or info submission.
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
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.model.BoolEnum
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.PassManager
import com.evrario.sffood.user.lib.pass.launchLogin
import com.evrario.sffood.user.lib.pass.task.EmailLoginTask
import com.evrario.sffood.user.lib.pass.task.GetCaptchaTask
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.CaptchaImageView
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.PasswordEditor
import com.evrario.sffood.user.lib.pass.view.QuickDelEditView

/**
 * The screen for logging in by email address and password; the sibling EmailSms screen is chosen
 * through the parent's LoginEmailTypeViewModel.
 */
class LoginEmailPwdFragment : BaseFragment() {
    companion object {
        fun newInstance(): LoginEmailPwdFragment {
            return LoginEmailPwdFragment()
        }
    }

    private val layoutRes = AppResources.LayoutIds.loginEmailPwd

    private val loginViewModel: LoginEmailPwdViewModel by viewModels()
    private val captchaViewModel: CaptchaImageView.CaptchaViewModel by viewModels()
    /**
     * Scoped to the parent fragment, so writing emailType here changes state the parent observes
     * rather than state local to this screen.
     */
    private val typeViewModel: LoginEmailFragment.LoginEmailTypeViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * One watcher instance for the fragment's lifetime, so removing it before adding it in
     * onViewCreated leaves at most one registration on the email field.
     */
    private val textWatcher: EmailTextWatcher by lazy {
        return@lazy EmailTextWatcher()
    }

    override fun getContentLayoutId(): Int = layoutRes

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val lastEmail = PassManager.loginUserEmail
        // Prefills only while the ViewModel has no email yet (null), so an email already held
        // there is not overwritten by the stored one on a later attach.
        if (!lastEmail.isNullOrEmpty() && loginViewModel.emailText.value == null) {
            loginViewModel.emailText.value = lastEmail
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val passwordEditor = requireView().findViewById<PasswordEditor>(AppResources.ViewIds.passwordEditor)
        passwordEditor.editor.hint = "请输入您的认证邮箱密码"
        val emailInputEt = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputEmailEt)
        val captchaEt = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.captchaEt)
        // Reports to the ViewModel whether all three editors (email, password, captcha) have
        // content, through inputFocused.
        val groupValidateHelper = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                loginViewModel.inputFocused.value = true
            }

            override fun onNotAllFilled() {
                loginViewModel.inputFocused.value = false
            }
        })
        groupValidateHelper.addEditor(emailInputEt, "email")
        groupValidateHelper.addEditor(passwordEditor.editor, "pwd")
        groupValidateHelper.addEditor(captchaEt, "captcha")
        // Removal before adding keeps the same watcher from being registered twice if the field
        // already carries it.
        emailInputEt.removeTextChangedListener(textWatcher)
        emailInputEt.addTextChangedListener(textWatcher)
        loginViewModel.passwordVisible.observe(viewLifecycleOwner, {
            requireView().findViewById<ImageView>(AppResources.ViewIds.loginIcon).isSelected = it
        })
        loginViewModel.loginEnabled.observe(viewLifecycleOwner, {
            requireView().findViewById<TextView>(AppResources.ViewIds.loginTv).isEnabled = it
        })
        // The text is compared first because setText fires the watcher; without the check the
        // field and the LiveData could keep rewriting each other and the cursor would jump.
        loginViewModel.emailText.observe(viewLifecycleOwner, {
            if (emailInputEt.text.toString() != it) {
                emailInputEt.setText(it)
            }
        })
        // The captcha view's error state follows loadingState; a successful fetch posts false
        // here.
        captchaViewModel.loadingState.observe(viewLifecycleOwner, {
            requireView().findViewById<CaptchaImageView>(AppResources.ViewIds.captchaIv).setErrorVisible(it)
        })
        captchaViewModel.hintText.observe(viewLifecycleOwner, {
            requireView().findViewById<CaptchaImageView>(AppResources.ViewIds.captchaIv).showHintText(it)
        })
        // tipText carries the captcha image URL from requestCaptcha, and each new URL reloads the
        // image.
        captchaViewModel.tipText.observe(viewLifecycleOwner, {
            requireView().findViewById<CaptchaImageView>(AppResources.ViewIds.captchaIv).loadCaptchaImage(it)
        })
        // A tap on the captcha image fetches a new captcha; the throttled listener guards against
        // rapid repeat requests.
        requireView().findViewById<CaptchaImageView>(AppResources.ViewIds.captchaIv).setOnThrottledClickListener {
            requestCaptcha()
        }

        requireView().findViewById<ImageView>(AppResources.ViewIds.loginIcon).setOnClickListener {
            loginViewModel.togglePasswordVisible()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.loginTv).setOnThrottledClickListener {
            submitLogin()
        }
        // Switches the parent to the email SMS login type; this fragment takes no other action.
        requireView().findViewById<TextView>(AppResources.ViewIds.emailSms).setOnClickListener {
            typeViewModel.emailType.value = LoginEmailFragment.EmailType.EmailSms
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // 协议
        val builder = SpannableStringBuilder("我已阅读并同意《用户协议》以及《隐私政策》")
        // Offsets count characters of the agreement text: 7 to 13 spans the first bracketed title
        // with its brackets, and 15 to 21 spans the second, ends exclusive. Any change to the text
        // needs these four pairs updated together.
        builder.setSpan(UnderlineSpan(), 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(UnderlineSpan(), 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                wrapFragment(this@LoginEmailPwdFragment).safeNavigate(
                    LoginDirections.factory.toWeb(
                        url = "https://static.example/protocols/user.html",
                        title = "用户协议"
                    )
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }
        }, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The current time is appended as the t query value, so each tap opens a different
                // URL.
                wrapFragment(this@LoginEmailPwdFragment).safeNavigate(
                    LoginDirections.factory.toWeb(
                        url = "https://static.example/protocols/privacy.html?t=" + System.currentTimeMillis(),
                        title = "隐私政策"
                    )
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }
        }, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(AppResources.Colors.highlight)),
            7,
            13,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(AppResources.Colors.highlight)),
            15,
            21,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what routes touches to the ClickableSpans. The transparent
        // highlight stops the tapped span from being painted with the default selection color.
        requireView().findViewById<TextView>(AppResources.ViewIds.agreementTv).run {
            text = builder
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * errorText holds the captcha token, so a captcha is fetched on each resume until a token
     * exists. After clearInputs empties it, returning to this screen fetches a new one.
     */
    override fun onResume() {
        super.onResume()
        if (captchaViewModel.errorText.value.isNullOrEmpty()) {
            requestCaptcha()
        }
    }

    /**
     * Shows the loading hint first; the outcome then either stores token and URL or switches the
     * view to its error hint with a toast.
     */
    private fun requestCaptcha() {
        captchaViewModel.showLoadingHint()
        val task = GetCaptchaTask.Parameters()
        NetworkManager.getRecorder(this)
            .request(task, GetCaptchaTask::class.java) {
                val model = it.response
                // Success needs errno 0 plus a non-empty token and a non-empty URL; a missing
                // token is reported before a missing URL.
                if (model != null && model.errno == 0) {
                    val token = model.data?.token
                    val url = model.data?.url
                    if (token.isNullOrEmpty()) {
                        captchaViewModel.showErrorHint()
                        NXToast.showError("token is empty")
                    } else if (url.isNullOrEmpty()) {
                        captchaViewModel.showErrorHint()
                        NXToast.showError("url is empty")
                    } else {
                        // postValue is used because this callback's thread is not shown to be the
                        // main thread. The token goes into errorText and is read back by onResume
                        // and submitLogin.
                        captchaViewModel.errorText.postValue(token)
                        captchaViewModel.tipText.postValue(url)
                        captchaViewModel.loadingState.postValue(false)
                    }
                } else {
                    // Covers both a null response and a non-zero errno; the server's errMsg is
                    // preferred over the local load-failed string.
                    captchaViewModel.showErrorHint()
                    NXToast.showError(model?.errMsg ?: requireContext().getString(AppResources.StringIds.loadFailed))
                }
            }
    }

    /**
     * All three inputs are trimmed before sending, and the captcha token is read from errorText at
     * the moment of submission.
     */
    private fun submitLogin() {
        val email = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputEmailEt).text.toString()
            .trim()
        val pwd = requireView().findViewById<PasswordEditor>(AppResources.ViewIds.passwordEditor).editableText.toString()
            .trim()
        val captcha = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.captchaEt).text.toString().trim()
        showLoading()
        NetworkManager.getRecorder(this@LoginEmailPwdFragment)
            .request(
                EmailLoginTask.Parameter(email, pwd, captcha, captchaViewModel.errorText.value.toString()),
                EmailLoginTask::class.java
            ) {
                dismissLoading()
                val respModel = it.response
                // The email is saved only on success, and onAttach prefills it on the next visit.
                if (respModel != null && respModel.errno == 0) {
                    // 登录成功
                    PassManager.loginUserEmail = email
                    val model = respModel.data
                    val fsUss = model?.fsUss
                    // An empty fsUss means no session was issued, so the branches below are tried
                    // in order. A non-empty company list wins over isChange, which wins over
                    // employeeVerifyFlag.
                    if (fsUss.isNullOrEmpty()) {
                        // fs_uss为空
                        // 有多个公司
                        val companyList = model?.companyList?.toTypedArray()
                        // The company list goes to the chooser with the email; the other arguments
                        // stay null.
                        if (!companyList.isNullOrEmpty()) {
                            // 跳转选择公司
                            wrapFragment(this).safeNavigate(
                                LoginDirections.factory.toChooseCompany(
                                    companyList,
                                    null,
                                    AuditType.Email,
                                    email,
                                    null
                                )
                            )
                        } else if (model?.isChange == BoolEnum.False) {
                            // 返回false跳转设置密码
                            wrapFragment(this).safeNavigate(
                                LoginDirections.factory.toModifyPwd(
                                    model.companyId.toString(),
                                    email,
                                    pwd,
                                    model.changeToken ?: ""
                                )
                            )
                            // Clearing also empties the captcha token, which makes onResume fetch
                            // a fresh captcha when the user comes back.
                            clearInputs()
                        } else if (model?.employeeVerifyFlag == BoolEnum.True) {
                            // 是否需要认证
                            if (model.authInfoSubmitted == BoolEnum.True) {
                                // 否 - 用户已提交认证信息
                                wrapFragment(this).safeNavigate(
                                    LoginDirections.factory.toAuditResult(
                                        email,
                                        null,
                                        null,
                                        model.companyId.toString(),
                                        AuditType.Email
                                    )
                                )
                                clearInputs()
                            } else {
                                // 是 - 用户未提交认证信息
                                wrapFragment(this).safeNavigate(
                                    LoginDirections.factory.toCommitInfo(
                                        toBoolean(model.jobNumberVerifyFlag ?: BoolEnum.False),
                                        toBoolean(model.employeeNameVerifyFlag ?: BoolEnum.False),
                                        model.companyId ?: 0,
                                        null,
                                        AuditType.Email,
                                        email,
                                        null
                                    )
                                )
                                clearInputs()
                            }
                        } else {
                            // Reached when the response has no session, no company list, isChange
                            // is not False and employee verification is not True.
                            NXToast.showError("登录失败，请重试")
                        }
                    } else {
                        // A present fsUss starts the session directly, with an empty string when
                        // ussExtend is missing.
                        launchLogin(
                            this@LoginEmailPwdFragment,
                            fsUss,
                            model?.ussExtend ?: ""
                        )
                    }
                } else {
                    // Any failed login also fetches a new captcha, so the next attempt is sent
                    // with a new token.
                    NXToast.showError(respModel?.errMsg ?: "登录失败，请重试")
                    requestCaptcha()
                }
            }
    }

    /**
     * Clears the captcha token and URL, the password and the captcha text, but leaves the email in
     * place.
     */
    private fun clearInputs() {
        captchaViewModel.errorText.value = ""
        captchaViewModel.tipText.value = ""
        requireView().findViewById<PasswordEditor>(AppResources.ViewIds.passwordEditor).editor.setText("")
        requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.captchaEt).setText("")
    }

    /**
     * Pushes typed email text into the ViewModel, but only when it differs from the stored value.
     * Together with the emailText observer this keeps both sides in step without a loop.
     */
    inner class EmailTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (s.toString() != loginViewModel.emailText.value) {
                loginViewModel.emailText.value = s.toString()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * Holds screen state that outlives view recreation, with loginEnabled derived from the other
     * flags.
     */
    class LoginEmailPwdViewModel : ViewModel() {

        val passwordVisible: MutableLiveData<Boolean> = MutableLiveData(false)

        val loginEnabled: MutableLiveData<Boolean> = MutableLiveData(false)

        val inputFocused: MutableLiveData<Boolean> = MutableLiveData(false)

        val emailText: MutableLiveData<String> = MutableLiveData()

        /**
         * Either source changing recomputes loginEnabled; these observeForever observers are never
         * removed in the shown code.
         */
        init {
            inputFocused.observeForever {
                updateLoginEnabled()
            }
            passwordVisible.observeForever {
                updateLoginEnabled()
            }
        }

        /**
         * postValue applies the flipped value asynchronously, so reading passwordVisible right
         * after this call can still return the old value; a null is treated as false.
         */
        fun togglePasswordVisible() {
            passwordVisible.postValue(!(passwordVisible.value ?: false))
        }

        /**
         * True only when both passwordVisible and inputFocused are true; a null in either counts
         * as false.
         */
        private fun updateLoginEnabled() {
            loginEnabled.value = (passwordVisible.value == true && inputFocused.value == true)
        }
    }
}
