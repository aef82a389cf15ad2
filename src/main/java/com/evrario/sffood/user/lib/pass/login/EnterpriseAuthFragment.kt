/*
 * Shows a screen that collects a company short name for a phone or email registration and submits
 * it. The title and the tip text both embed a label picked from navArgs.auditType. An
 * EditTextGroup sets commitEnabled in the view model, and an observer copies that value onto the
 * commit button. A click calls submitRegistration, which dispatches MobileRegisterTask and, on
 * success, navigates to the audit result, the commit-info form or the main screen depending on the
 * flags returned.
 */
package com.evrario.sffood.user.lib.pass.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.model.BoolEnum
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.task.MobileRegisterTask
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.QuickDelEditView

class EnterpriseAuthFragment : BaseFragment() {
    /**
     * The delegate reads the fragment's arguments on first use, so it must not be touched before
     * arguments are attached.
     */
    private val navArgs: EnterpriseAuthFragmentArgs by navArgs()
    override fun getContentLayoutId() = AppResources.LayoutIds.fragment_enterprise_auth
    private val viewModel: MobileAuthViewModel by viewModels()

    /**
     * This is lazy so that navArgs is not read while the fragment is being constructed.
     */
    override val statusBarMode: DialogConfig by lazy {
        DialogConfig.DialogTitleConfig(title = getIdentifierLabel() + "认证")
    }

    /**
     * Any audit type other than Mobile or Email gives an empty label, which leaves only the fixed
     * suffix in the title and an empty slot in the tip.
     */
    private fun getIdentifierLabel(): String = when (navArgs.auditType) {
        AuditType.Mobile -> "手机号"
        AuditType.Email -> "邮箱"
        else -> ""
    }

    class MobileAuthViewModel : ViewModel() {
        /**
         * It starts false, so the button stays disabled until the group reports that all editors
         * are filled.
         */
        val commitEnabled = MutableLiveData(false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(AppResources.ViewIds.tipTv).text = (
                "未查到该${getIdentifierLabel()}认证信息，请输入企业简称"
                )
        // The commit button is enabled only while every watched editor has input
        val group = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() {
                viewModel.commitEnabled.value = true
            }

            override fun onNotAllFilled() {
                viewModel.commitEnabled.value = false
            }

        })
        // Only the company name editor is registered, so filling in that field alone enables
        // commit.
        group.addEditor(requireView().findViewById(AppResources.ViewIds.enterpriseNameEt), "name")

        // The observer is tied to viewLifecycleOwner, so updates stop when the view is destroyed
        // and never reach a detached view.
        viewModel.commitEnabled.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(AppResources.ViewIds.commitTv).isEnabled = it
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.commitTv).setOnThrottledClickListener {
            submitRegistration()
        }
    }

    private fun submitRegistration() {
        // Loading is dismissed first thing in the callback, whatever the outcome.
        showLoading()
        // A null phone or email from the arguments is sent as an empty string, and the company
        // name is read from the editor at click time.
        NetworkManager.getRecorder(this).dispatchTask(
            MobileRegisterTask.Parameters(
                companyShortName = requireView().findViewById<QuickDelEditView>(AppResources.ViewIds.enterpriseNameEt).text.toString(),
                phone = navArgs.phone ?: "",
                email = navArgs.email ?: "",
                selfRegistrationToken = navArgs.selfRegistrationToken,
                auditType = navArgs.auditType
            ),
            MobileRegisterTask::class.java
        ) {
            dismissLoading()
            val data = it.response
            // Success needs both a response and errno 0; anything else shows the server message,
            // or a default error text when there is none.
            if (data != null && data.errno == 0) {
                val regData = data.data
                // Already submitted goes to the audit result, verification needed goes to the info form
                if (regData?.authInfoSubmitted == BoolEnum.True) {
                    // A missing companyId is passed as an empty string.
                    wrapFragment().safeNavigate(
                        EnterpriseAuthFragmentDirections.factory.actionToAuditResult(
                            navArgs.email,
                            navArgs.phone,
                            null,
                            regData.companyId?.toString() ?: "",
                            navArgs.auditType
                        )
                    )
                } else if (regData?.employeeVerifyFlag == BoolEnum.True) {
                    // Null job-number or name flags count as False and a missing companyId becomes
                    // 0, so with every value null the form asks for neither field and carries
                    // company 0.
                    wrapFragment().safeNavigate(
                        EnterpriseAuthFragmentDirections.factory.actionToCommitInfo(
                            isNeedJobNum = (regData.jobNumberVerifyFlag ?: BoolEnum.False).toBoolean(),
                            isNeedName = (regData.employeeNameVerifyFlag ?: BoolEnum.False).toBoolean(),
                            companyId = regData.companyId ?: 0,
                            phone = navArgs.phone,
                            email = navArgs.email,
                            auditType = navArgs.auditType,
                            jobNum = null
                        )
                    )
                } else {
                    // This branch is reached when neither flag is True, including when data.data
                    // is null.
                    wrapFragment().safeNavigate(
                        EnterpriseAuthFragmentDirections.factory.actionToMain()
                    )
                }
            } else {
                NXToast.showError(data?.errMsg ?: "提交失败")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
