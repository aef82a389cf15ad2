/*
 * Shows the result of an account audit. On the first view creation it reads its navigation
 * arguments and fetches the audit record with GetAuditInfoTask. It then switches the status image,
 * the texts and the change-info button between an auditing layout and a rejected layout, and fills
 * the contact, name and job-number rows. The change-info button opens another page for a result
 * under request code 10010. When that result comes back, the e-mail, mobile and job number it
 * carries replace those in args and the record is fetched again. args and auditInfo are the state
 * shared by every step, so args must be set before any fetch or click.
 */
package com.evrario.sffood.user.lib.pass.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.toSfTextView
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.resources.dpToPx
import com.evrario.lib.navigation.NavResultListener
import com.evrario.lib.navigation.navigateForResult
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.task.AuditInfoModel
import com.evrario.sffood.user.lib.pass.task.AuditResult
import com.evrario.sffood.user.lib.pass.task.GetAuditInfoTask

class AuditResultFragment : BaseFragment(), NavResultListener {

    companion object

    private val layoutId: Int = AppResources.LayoutIds.fragmentAuditResult

    private val titleBarConfig: DialogConfig = DialogConfig.DialogTitleConfig(title = "")

    /**
     * Set from the navigation arguments on the first onViewCreated and replaced in
     * onFragmentResult; it supplies the query keys and the audit type that pick the texts.
     */
    private lateinit var args: AuditResultFragmentArgs
    /**
     * Latest record returned by the server; null until a response arrives, and overwritten even by
     * the data of a response whose errno is not 0.
     */
    private var auditInfo: AuditInfoModel? = null

    override fun getContentLayoutId(): Int {
        return layoutId
    }

    override val statusBarMode: DialogConfig get() {
        return titleBarConfig
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments are read only once; later changes come back from the change-info page
        if (!::args.isInitialized) {
            args = navArgs<AuditResultFragmentArgs>().value
            // Only the first view creation fetches; when the view is recreated with args already
            // set, no query is made here.
            fetchAuditInfo()
        }
        // The listener is attached on every view creation because each new view has its own
        // button.
        view.findViewById<TextView>(AppResources.ViewIds.changeInfoTv).setOnClickListener(::onChangeInfoClick)
    }

    private fun onChangeInfoClick(view: View) {

        // Seeds the change-info page with the current record; before any record has loaded, every
        // string falls back to empty and the company id to 0L.
        navigateForResult(
            AppResources.ViewIds.changeInfoFragment,
            10010,
            ChangeInfoFragmentArgs(
                auditInfo?.jobNumber ?: "",
                auditInfo?.employeeName ?: "",
                auditInfo?.employeePhone ?: "",
                auditInfo?.employeeEmail ?: "",
                auditInfo?.companyId ?: 0L,
                auditInfo?.authId ?: "",
                args.auditType
            ).toBundle()
        )
        // The click is reported to analytics after navigation has been started.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle) {
        super.onFragmentResult(requestCode, resultCode, data)
        // 10010 is the request code used when opening the change-info page
        if (requestCode == 10010) {
            // The positional copy follows the constructor order, so arg_email becomes email,
            // arg_mobile becomes phone and arg_job_num becomes jobNum; a missing key yields an
            // empty string, while companyId and auditType are kept.
            args = args.copy(
                data.getString("arg_email") ?: "",
                data.getString("arg_mobile") ?: "",
                data.getString("arg_job_num") ?: "",
                args.companyId,
                args.auditType
            )
            fetchAuditInfo()
        }
    }

    private fun fetchAuditInfo() {
        NetworkManager.getRecorder(this).execute(
            GetAuditInfoTask.Parameters(
                args.email,
                args.jobNum,
                args.companyId,
                args.phone
            ), GetAuditInfoTask::class.java
        ) {
            auditInfo = it.response?.data
            // errno 0 is treated as success; any other value shows the server message and leaves
            // the audit area as it was.
            if (it.response?.errno == 0) {
                // Success and Auditing both get the auditing layout; an unknown or null status
                // leaves the status widgets untouched, but the rows below are still refreshed.
                when (auditInfo?.authStatus) {
                    AuditResult.Fail -> showRejectedState()
                    AuditResult.Success -> showAuditingState()
                    AuditResult.Auditing -> showAuditingState()
                    else -> {}
                }
                refreshInfoFields()
                // The audit area is revealed only after a successful response, so a failed first
                // fetch leaves it in its layout state.
                requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.auditArea).toSfView().setVisible()
            } else {
                // A null error message gives a toast with empty text.
                NXToast.showError(it.response?.errMsg ?: "")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showAuditingState() {
        requireView().findViewById<ImageView>(AppResources.ViewIds.auditStatusIv).apply {
            // The layout params are edited and then reassigned so that the new 238 by 206 dp size
            // takes effect.
            val params = layoutParams
            params.height = dpToPx(206f)
            params.width = dpToPx(238f)
            layoutParams = params
            setImageResource(AppResources.DrawableIds.auditingIcon)
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.auditStatusTv).apply {
            setTextColor(ContextCompat.getColor(requireContext(), AppResources.Colors.auditingTextColor))
            text = "已提交，待审核"
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.auditDescTv).apply {
            text = when (args.auditType) {
                AuditType.Mobile -> ""
                AuditType.Email -> ""
                AuditType.JobNum ->""
            }
        }
        // The change-info button is hidden in this state; showRejectedState is the only place that
        // shows it again.
        requireView().findViewById<TextView>(AppResources.ViewIds.changeInfoTv).toSfTextView().setGone()
    }

    @SuppressLint("SetTextI18n")
    private fun showRejectedState() {
        requireView().findViewById<ImageView>(AppResources.ViewIds.auditStatusIv).apply {
            val params = layoutParams
            params.height = dpToPx(100f)
            params.width = dpToPx(100f)
            // Reassigning the params applies the smaller 100 by 100 dp size used for the rejection
            // icon.
            layoutParams = params
            setImageResource(AppResources.DrawableIds.auditFailIcon)
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.auditStatusTv).apply {
            setTextColor(ContextCompat.getColor(requireContext(), AppResources.Colors.auditFailTextColor))
            text = "抱歉，审核不通过"
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.auditDescTv).apply {
            // The server's refusal reason follows a fixed prefix.
            text = "不通过原因：${auditInfo?.refuseMsg}"
        }
        requireView().findViewById<TextView>(AppResources.ViewIds.changeInfoTv).toSfTextView().setVisible()
        // The button is also enabled explicitly, in addition to being made visible.
        requireView().findViewById<TextView>(AppResources.ViewIds.changeInfoTv).isEnabled = true
    }

    private fun refreshInfoFields() {
        // The contact row shows the e-mail by default.
        var emailStr: String? = auditInfo?.employeeEmail

        // Mobile audits show the phone number in the contact row instead of the e-mail
        when (args.auditType) {
            AuditType.Mobile -> {
                emailStr =auditInfo?.employeePhone
            }
            else -> {}
        }

        val emailArea = requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.emailArea)
        // A null or empty value hides the whole row instead of showing a blank; the name and
        // job-number rows below follow the same rule.
        if (emailStr.isNullOrEmpty()) {
            emailArea.toSfView().setGone()
        } else {
            emailArea.toSfView().setVisible()
            requireView().findViewById<TextView>(AppResources.ViewIds.emailTitleTv).text = ""
            requireView().findViewById<TextView>(AppResources.ViewIds.emailTv).text = emailStr

        }

        val nameStr = auditInfo?.employeeName
        val nameArea = requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.nameArea)
        if (nameStr.isNullOrEmpty()) {
            nameArea.toSfView().setGone()
        } else {
            nameArea.toSfView().setVisible()
            requireView().findViewById<TextView>(AppResources.ViewIds.nameTv).text = auditInfo?.employeeName
        }

        val jobNumStr = auditInfo?.jobNumber
        val jobNumArea = requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.jobNumArea)
        if (jobNumStr.isNullOrEmpty()) {
            jobNumArea.toSfView().setGone()
        } else {
            jobNumArea.toSfView().setVisible()
            requireView().findViewById<TextView>(AppResources.ViewIds.jobNumTv).text = auditInfo?.jobNumber
        }


    }

}
