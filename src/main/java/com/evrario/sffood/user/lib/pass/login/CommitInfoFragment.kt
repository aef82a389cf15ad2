/*
 * Shows a dialog-style form that collects a job number and a name for an employee audit, submits
 * them with CommitAuditInfoTask, and on success navigates to the audit result screen. The
 * navigation arguments choose the dialog title and which inputs are needed. onAttach copies the
 * needed flags into CommitViewModel, and observers set up in onViewCreated show or hide each input
 * and register the visible ones with an EditTextGroup. That group's all-filled state drives
 * commitEnabled and thus the commit button. submit picks where the job number comes from based on
 * the audit type, sends the request through NetworkManager's recorder for this fragment, and
 * forwards only the identifier that matches the audit type.
 */
package com.evrario.sffood.user.lib.pass.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.wrapEditText
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.task.CommitAuditInfoTask
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.QuickDelEditView

class CommitInfoFragment : BaseFragment() {
    private val args: CommitInfoFragmentArgs by navArgs()
    private val viewModel: CommitViewModel by viewModels()
    /**
     * The title is computed lazily so args is read only after the fragment has its arguments; the
     * when has no else branch, so each new AuditType value needs its own title here.
     */
    private val dialogTitleConfig by lazy {
        DialogConfig.DialogTitleConfig(
            title = when (args.auditType) {
                AuditType.JobNum -> "员工编号认证"
                AuditType.Email -> "邮箱认证"
                AuditType.Mobile -> "手机号认证"
            }
        )
    }

    override fun getContentLayoutId() = AppResources.LayoutIds.commitInfoLayout

    override fun getDialogConfig() = dialogTitleConfig

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flags are set before the view exists, so the observers added in onViewCreated
        // receive these values as soon as they start observing.
        viewModel.jobNumNeeded.value = args.isNeedJobNum
        viewModel.nameNeeded.value = args.isNeedName

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Enables the commit button only while every registered input is filled
        val editorGroup = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                viewModel.commitEnabled.value = true
            }

            override fun onNotAllFilled() {
                viewModel.commitEnabled.value = false
            }

        })
        // A true value shows the field and registers it under the key "jobNum"; a false value only
        // hides it and registers nothing.
        viewModel.jobNumNeeded.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputJobNumEt).wrapEditText().setVisible()
                editorGroup.addEditor(
                    requireView().findViewById(AppResources.ViewIds.inputJobNumEt), "jobNum"
                )
            } else {
                requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputJobNumEt).wrapEditText().setGone()
            }
        })

        viewModel.nameNeeded.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputNameEt).wrapEditText().setVisible()
                editorGroup.addEditor(
                    requireView().findViewById(AppResources.ViewIds.inputNameEt), "name"
                )
            } else {
                requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputNameEt).wrapEditText().setGone()
            }
        })

        // commitEnabled starts as false, so the button stays disabled until the group reports that
        // every registered input is filled.
        viewModel.commitEnabled.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(AppResources.ViewIds.commitTv).isEnabled = it
        })

        requireView().findViewById<TextView>(AppResources.ViewIds.commitTv).setOnThrottledClickListener {
            submit()
        }
    }

    private fun submit() {
        // For JobNum audits the job number comes from the arguments, with null becoming an empty
        // string. For Email and Mobile audits it is read from the job number input, whether or not
        // that input is visible.
        var jobNumToSubmit = ""
        when (args.auditType) {
            AuditType.JobNum -> {
                jobNumToSubmit = args.jobNum ?: ""
            }
            AuditType.Email,AuditType.Mobile -> {
                jobNumToSubmit = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputJobNumEt).text.toString()
            }
        }
        // dismissLoading runs first in the callback, so the loading state ends on both the success
        // path and the error path.
        showLoading()
        NetworkManager.getRecorder(this)
            .dispatchTask(
                CommitAuditInfoTask.Parameters(
                    companyId = args.companyId,
                    employeeEmail = args.email,
                    employeeName = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.inputNameEt).text.toString(),
                    jobNumber = jobNumToSubmit,
                    employeePhone = args.phone ?: "",
                    authChannel = args.auditType
                ), CommitAuditInfoTask::class.java
            ) {
                dismissLoading()
                val response = it.response
                // Success needs a non-null response with errno 0; any other result, including a
                // null response, shows an error toast.
                if (response != null && response.errno == 0) {
                    NXToast.showNormal("提交成功")
                    // The result action takes email, phone, job number, company id and audit type
                    // in that order, and only the identifier matching the audit type is non-null.
                    // For example, a Mobile audit with companyId 42 passes (null, args.phone,
                    // null, "42", Mobile).
                    when (args.auditType) {
                        AuditType.JobNum -> {
                            this.wrapFragment().safeNavigate(
                                CommitInfoFragmentDirections.actionToAuditResult(
                                    null,null,jobNumToSubmit,args.companyId.toString(),args.auditType
                                )
                            )
                        }
                        AuditType.Email -> {
                            this.wrapFragment().safeNavigate(
                                CommitInfoFragmentDirections.actionToAuditResult(
                                    args.email,null,null,args.companyId.toString(),args.auditType
                                )
                            )
                        }
                        AuditType.Mobile -> {
                            this.wrapFragment().safeNavigate(
                                CommitInfoFragmentDirections.actionToAuditResult(
                                    null,args.phone,null,args.companyId.toString(),args.auditType
                                )
                            )
                        }
                    }

                } else {
                    // The server's errMsg is shown when a response exists; otherwise a fixed
                    // failure text is shown.
                    NXToast.showError(text = response?.errMsg ?: "提交失败")
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * jobNumNeeded and nameNeeded start with no value, so their observers fire only after onAttach
     * sets them, and commitEnabled starts as false.
     */
    class CommitViewModel : ViewModel() {
        val jobNumNeeded = MutableLiveData<Boolean>()
        val nameNeeded = MutableLiveData<Boolean>()
        val commitEnabled = MutableLiveData<Boolean>(false)

    }
}
