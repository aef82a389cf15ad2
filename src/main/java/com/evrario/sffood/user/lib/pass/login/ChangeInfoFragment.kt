/*
 * Shows a form for editing a user's audit details: a job number and name, plus an email with a
 * verification code or a phone number, depending on the audit type. Navigation args fill
 * ChangeViewModel. Its observers copy each value into the matching EditText, and the TextWatchers
 * copy user edits back, so the view model and the fields stay in step in both directions. An
 * EditTextGroup watches only the fields registered for the current audit type and switches
 * commitEnabled, which enables or disables the commit button. Submitting dispatches
 * UpdateAuditInfoTask; on success it stores a navigation result and goes back, and onDestroy then
 * hands that result on.
 */
package com.evrario.sffood.user.lib.pass.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs

import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapEditText
import com.evrario.lib.navigation.NavResultListener
import com.evrario.lib.navigation.onDestroySupport
import com.evrario.lib.navigation.setNavResult
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.task.SendEmailSmsCodeTask
import com.evrario.sffood.user.lib.pass.task.UpdateAuditInfoTask
import com.evrario.sffood.user.lib.pass.util.ToastHelper
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import kotlinx.android.synthetic.main.fragment_change_info.*

class ChangeInfoFragment : BaseFragment(), NavResultListener {

    override fun getContentLayoutId() = AppResources.LayoutIds.fragment_change_info

    override val statusBarMode: DialogConfig = DialogConfig.DialogTitleConfig(title = "修改认证信息")

    // Supplies the starting field values, the company and auth ids sent on submit, and the audit
    // type that decides which fields are shown.
    private val args: ChangeInfoFragmentArgs by navArgs()

    // Holds one LiveData per field. Both the observers and the watchers compare before writing, so
    // one edit makes a single round trip instead of looping between field and view model.
    class ChangeViewModel : ViewModel() {
        val email = MutableLiveData<String>()
        val jobNum = MutableLiveData<String>()
        val name = MutableLiveData<String>()
        val phone = MutableLiveData<String>()
        // Starts false so the commit button stays disabled until the group reports that every
        // registered editor is filled.
        val commitEnabled = MutableLiveData(false)
    }

    private val viewModel by viewModels<ChangeViewModel>()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Runs before onViewCreated registers the observers, so each observer's first delivery
        // puts these arg values into the fields.
        viewModel.email.value = args.email
        viewModel.name.value = args.name
        viewModel.jobNum.value = args.jobNum
        viewModel.phone.value = args.phone

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only editors added below count toward the filled check; hidden fields are never
        // registered, so they cannot block the commit.
        val groupChecker = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                viewModel.commitEnabled.value = true
            }

            override fun onNotAllFilled() {
                viewModel.commitEnabled.value = false

            }
        })

        // All optional fields start hidden, and only the branch that matches the audit type
        // reveals and registers its own. For example, Mobile with an empty phone arg keeps the
        // phone field hidden, so only job number and name gate the commit.
        inputEmailEt.wrapEditText().setGone()
        inputSmsCodeCl.toSfView().setGone()
        inputPhoneEt.wrapEditText().setGone()
        val type = args.auditType
        when (type){
            AuditType.Email ->{
                // For the Email type, the email field and the code row are shown together, and
                // both must be filled.
                if (args.email.isNotEmpty()){
                    inputEmailEt.wrapEditText().setVisible()
                    inputSmsCodeCl.toSfView().setVisible()
                    groupChecker.addEditor(inputEmailEt, "email")
                    groupChecker.addEditor(smsCodeEt, "smsCode")
                }
            }
            AuditType.Mobile ->{
                if (args.phone.isNotEmpty()) {
                    inputPhoneEt.wrapEditText().setVisible()
                    groupChecker.addEditor(inputPhoneEt, "phone")
                }
            }
            // The JobNum type adds no extra field beyond the two that are always shown.
            AuditType.JobNum -> {}
        }
        // Job number and name are shown and required for every audit type.
        inputJobNumEt.wrapEditText().setVisible()
        groupChecker.addEditor(inputJobNumEt, "jobNum")
        inputNameEt.wrapEditText().setVisible()
        groupChecker.addEditor(inputNameEt, "name")


        viewModel.email.observe(viewLifecycleOwner) {
            // Skipping setText when the text already matches stops an edit from being written back
            // into its own field, which would fire the watcher again.
            if (inputEmailEt.text.toString() != it) {
                inputEmailEt.setText(it)
            }
            // Re-evaluated on every email change. The send button's enable flag is the negation of
            // checkEmptyAndWarn on the current email, with false as its second argument.
            sendSmsBtn.setPublicEnableFlag(!ToastHelper.checkEmptyAndWarn(
                it,
                false
            ))
        }

        viewModel.jobNum.observe(viewLifecycleOwner) {
            if (inputJobNumEt.text.toString() != it) {
                inputJobNumEt.setText(it)
            }
        }

        viewModel.name.observe(viewLifecycleOwner) {
            if (inputNameEt.text.toString() != it) {
                inputNameEt.setText(it)
            }
        }

        viewModel.phone.observe(viewLifecycleOwner) {
            if (inputPhoneEt.text.toString() != it) {
                inputPhoneEt.setText(it)
            }
        }

        // The button follows commitEnabled, which the group updates as the registered fields fill
        // or empty.
        viewModel.commitEnabled.observe(viewLifecycleOwner) {
            commitTv.isEnabled = it
        }
        //监听输入框内容变化
        inputNameEt.removeTextChangedListener(nameWatcher)
        // Removing first means each lazy watcher, which is the same instance for the life of the
        // fragment, is attached to the field at most once.
        inputNameEt.addTextChangedListener(nameWatcher)
        inputPhoneEt.removeTextChangedListener(phoneWatcher)
        inputPhoneEt.addTextChangedListener(phoneWatcher)
        inputJobNumEt.removeTextChangedListener(jobNumWatcher)
        inputJobNumEt.addTextChangedListener(jobNumWatcher)
        inputEmailEt.removeTextChangedListener(emailWatcher)
        inputEmailEt.addTextChangedListener(emailWatcher)

        // Throttled so repeated taps do not send several code requests.
        sendSmsBtn.setOnThrottledClickListener{
            sendEmailSmsCode()
        }

        commitTv.setOnThrottledClickListener {
            submitUpdate()
        }


    }

    // Sends the text of every field, even hidden ones, together with the company id, audit type
    // and auth id from the args. Loading stays shown until the callback runs.
    private fun submitUpdate(){
        showLoading()
        NetworkManager.getRecorder(this).dispatchTask(
            UpdateAuditInfoTask.Parameters(
                args.companyId,
                inputEmailEt.text.toString(),
                smsCodeEt.text.toString(),
                inputNameEt.text.toString(),
                inputPhoneEt.text.toString(),
                inputJobNumEt.text.toString(),
                args.auditType,
                args.authId
            ), UpdateAuditInfoTask::class.java
        ) { task ->
            dismissLoading()
            // A null response fails this check and shows an error with an empty message.
            if (task.response?.errno == 0) {
                NXToast.showNormal("修改成功")
                // The result carries the current phone, job number and email under these keys with
                // code 0, and it is set before going back.
                Bundle().apply {
                    putString("arg_mobile", inputPhoneEt.text.toString())
                    putString("arg_job_num", inputJobNumEt.text.toString())
                    putString("arg_email", inputEmailEt.text.toString())
                }.let {
                    setNavResult(0, it)
                }
                requireActivity().onBackPressed()
            } else {
                NXToast.showError(task.response?.errMsg ?: "")
            }
        }
    }

    // Checks locally for an empty email before calling the network. On success, the button counts
    // down from the server's count, or from 60 when none is returned.
    private fun sendEmailSmsCode() {
        val email = inputEmailEt.text.toString()
        if (email.isEmpty()){
            NXToast.showNormal("请输入邮箱")
            return
        }
        showLoading()
        NetworkManager.getRecorder(this).dispatchTask(
            SendEmailSmsCodeTask.Parameters(email),
            SendEmailSmsCodeTask::class.java
        ) { task ->
            dismissLoading()
            if (task.response?.errno == 0) {
                sendSmsBtn.startCountDown(task.response?.data?.count ?: 60)
            } else {
                NXToast.showError(task.response?.errMsg ?: "获取邮箱验证码失败，请重试")
            }
        }
    }

    // Each watcher writes its field's text into the view model only when the text differs, which
    // ends the sync loop started by the observers.
    private val nameWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != viewModel.name.value) {
                    viewModel.name.value = s.toString()
                }
            }
        }
    }

    private val phoneWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != viewModel.phone.value) {
                    viewModel.phone.value = s.toString()
                }
            }
        }
    }

    private val jobNumWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != viewModel.jobNum.value) {
                    viewModel.jobNum.value = s.toString()
                }
            }
        }
    }

    private val emailWatcher by lazy {
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != viewModel.email.value) {
                    viewModel.email.value = s.toString()
                }
            }
        }
    }

    // Nothing beyond the base class; the watchers live on with the fragment and are re-attached on
    // the next onViewCreated.
    override fun onDestroyView() {
        super.onDestroyView()

    }

    /** Hands the stored result (setNavResult) to the audit result page. */
    override fun onDestroy() {
        super.onDestroy()
        onDestroySupport()
    }

    companion object
}
