package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.R

/**
 * The login graph's start: shows the page for the chosen login type (SMS first). The pages are its
 * children and switch the type through the shared LoginViewModel; the graph's actions to the later
 * steps leave from here.
 */
class LoginFragment : BaseFragment() {

    enum class Type {
        Sms,
        Password,
        Email,
    }

    class LoginViewModel : ViewModel() {
        /**
         * Starts on Sms, so the SMS page shows first.
         */
        val type = MutableLiveData(Type.Sms)
    }

    /**
     * Scoped to this fragment, so the chosen type survives configuration changes.
     */
    private val loginViewModel by viewModels<LoginViewModel>()

    override fun getDialogConfig(): DialogConfig = DialogConfig.NoDialogConfig

    override fun getContentLayoutId(): Int = R.layout.fragment_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner redelivers the current type each time the view is
        // recreated; the check below keeps the page already shown.
        loginViewModel.type.observe(viewLifecycleOwner) { type ->
            // The page already shown (also after coming back to this screen) is kept as it is.
            if (childFragmentManager.findFragmentById(R.id.loginContainer)?.tag == type.name) {
                return@observe
            }
            // A page the child manager already holds, e.g. after recreation, is reused. The tag is
            // type.name, so renaming a Type changes the tags.
            val page: Fragment = childFragmentManager.findFragmentByTag(type.name) ?: when (type) {
                Type.Sms -> LoginSmsFragment.newInstance()
                Type.Password -> LoginPasswordFragment.newInstance()
                Type.Email -> LoginEmailFragment.create()
            }
            childFragmentManager.beginTransaction()
                .replace(R.id.loginContainer, page, type.name)
                .commit()
        }
    }
}
