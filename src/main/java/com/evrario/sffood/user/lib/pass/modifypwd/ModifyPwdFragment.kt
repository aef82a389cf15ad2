/*
 * Lets the user set a new password. Two PasswordEditor fields feed an EditTextGroup, whose filled
 * and not-filled callbacks set the view model's inputValid; that value is mirrored into
 * saveEnabled, which drives the save button's enabled state. Tapping save checks the input
 * locally, sends ChangePwdTask with identifiers from the navigation args, and then branches on the
 * response errno. Views are looked up through a per-view cache that is emptied when the view is
 * destroyed.
 */
package com.evrario.sffood.user.lib.pass.modifypwd

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.setGone
import com.evrario.lib.common.dsl.setVisible
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.task.ChangePwdTask
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.pass.view.EditTextGroup
import com.evrario.sffood.user.lib.pass.view.PasswordEditor

class ModifyPwdFragment: BaseFragment() {
    /**
     * Keyed by view id; it only holds views from the current view hierarchy because onDestroyView
     * empties it.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    private val titleConfig: DialogConfig = DialogConfig.DialogTitleConfig(
        title = "修改密码"
    )

    override val statusBarMode get() = titleConfig

    override fun getContentLayoutId() = AppResources.LayoutIds.fragment_modify_pwd

    private val viewModel by viewModels<ModifyPwdViewModel>()
    class ModifyPwdViewModel: ViewModel(){
        //描述控件使能值的变化
        val saveEnabled = MutableLiveData(false)
        //描述输入的合法性
        val inputValid = MutableLiveData(false)
        // observeForever has no lifecycle owner, so this mirroring lasts as long as the view
        // model. postValue hands the value to the main thread later rather than setting it at
        // once.
        init {
            inputValid.observeForever { enabled ->
                saveEnabled.postValue(enabled)
            }
        }
    }

    private val args by navArgs<ModifyPwdFragmentArgs>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(AppResources.ViewIds.newPwdEditor) as PasswordEditor).editor.hint = "输入密码"
        (getCachedView(AppResources.ViewIds.doubleCheckEditor) as PasswordEditor).editor.hint = "再次确认密码"
        // Save is enabled only while the group reports every added editor as filled; length and
        // matching are checked later in submit.
        val editGroup = EditTextGroup(object : EditTextGroup.GroupStateListener {
            override fun onAllFilled() = viewModel.inputValid.setValue(true)
            override fun onNotAllFilled() = viewModel.inputValid.setValue(false)
        })
        editGroup.addEditor((getCachedView(AppResources.ViewIds.newPwdEditor) as PasswordEditor).editor, "newPwd")
        editGroup.addEditor((getCachedView(AppResources.ViewIds.doubleCheckEditor) as PasswordEditor).editor, "doubleCheck")

        val saveTv = getCachedView(AppResources.ViewIds.saveTv) as TextView
        saveTv.setOnThrottledClickListener {
            submit()
        }
        (getCachedView(AppResources.ViewIds.backLayout) as ConstraintLayout).setOnClickListener {
            popFragment()
        }
        // Observed with viewLifecycleOwner so this view's save button is not updated after
        // onDestroyView.
        viewModel.saveEnabled.observe(viewLifecycleOwner){
            saveTv.isEnabled = it
        }
    }

    /**
     * The checks run in order, so a short password is reported before a mismatch: "abc12"/"abc12"
     * fails on length (5 < 6), while "abc123"/"abc124" passes the length check and fails on
     * equality. Only when both checks pass is the request sent, with the old password and change
     * token taken from the navigation args.
     */
    private fun submit() {
        val password1 = (getCachedView(AppResources.ViewIds.newPwdEditor) as PasswordEditor).editableText.toString()
        val password2 = (getCachedView(AppResources.ViewIds.doubleCheckEditor) as PasswordEditor).editableText.toString()
        if (password1.length < 6) {
            NXToast.showError("密码长度至少为6位")
            return
        }
        if (password1 != password2) {
            NXToast.showError("两次输入的密码不一致")
            return
        }
        val parameters = ChangePwdTask.Parameters(
            companyId = args.companyId,
            jobNumber = args.jobNumber,
            oldPwd = args.oldPwd,
            newPwd = password1,
            changeToken = args.changeToken
        )
        // The loading indicator is dismissed first in the callback, whatever the outcome.
        showLoading()
        NetworkManager.getRecorder(this).execute(parameters, ChangePwdTask::class.java){
            dismissLoading()
            // A null response gives a null errno and falls into the else branch, where the
            // fallback text is shown because errMsg is also null.
            when (it.response?.errno) {
                0 -> {
                    // The rule area is hidden both here and in the else branch so that text from
                    // an earlier 1017 reply does not stay on screen.
                    wrapFragment().safeNavigate(AppResources.ViewIds.backDestination)
                    (getCachedView(AppResources.ViewIds.ruleView) as ScrollView).toSfView().setGone()
                }
                //1017 时在规则区域展示返回的提示
                1017 -> {
                    (getCachedView(AppResources.ViewIds.ruleView) as ScrollView).toSfView().setVisible()
                    (getCachedView(AppResources.ViewIds.ruleTv) as TextView).text = it.response?.errMsg
                }
                else -> {
                    (getCachedView(AppResources.ViewIds.ruleView) as ScrollView).toSfView().setGone()
                    NXToast.showError(it.response?.errMsg ?: "修改失败，请重试")
                }
            }
        }
    }


    override fun getCachedView(id: Int): View? {
        // If the view is gone or the id is not found, the return inside the lambda exits
        // getCachedView with null and nothing is stored, so a later call tries the lookup again.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptied after the view is destroyed so a recreated view does not get stale references
        // from the old hierarchy.
        clearViewCache()
    }
}
