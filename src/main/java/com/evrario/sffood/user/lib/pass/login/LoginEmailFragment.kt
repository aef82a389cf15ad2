/*
 * Shows email login as a vertical pager with two child pages, one for an emailed code and one for
 * a password, and moves the pager whenever LoginEmailTypeViewModel.emailType changes. That view
 * model is stored in this fragment's own store, so a child that asks its parent's store for the
 * same class gets this instance. The two switch rows write LoginViewModel.type in the parent
 * fragment's store instead.
 */
package com.evrario.sffood.user.lib.pass.login

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.ui.widget.VerticalViewPager

class LoginEmailFragment : BaseFragment() {

    companion object {
        fun create(): LoginEmailFragment = LoginEmailFragment()
    }

    class LoginEmailTypeViewModel : ViewModel() {
        /**
         * Starts at EmailSms, so the first observed value selects page 0.
         */
        val emailType = MutableLiveData(EmailType.EmailSms)
    }

    /**
     * requireParentFragment throws when this fragment is not nested in another fragment.
     */
    private val loginViewModel by createViewModelLazy(viewModelClass = LoginFragment.LoginViewModel::class, storeProducer = { requireParentFragment().viewModelStore })
    private val emailTypeViewModel by createViewModelLazy(viewModelClass = LoginEmailTypeViewModel::class, storeProducer = { viewModelStore })


    private val pagerAdapter by lazy {
        // Only the visible page is moved to RESUMED; the other page stays at most STARTED.
        object: FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return tabs[position].second
            }

            override fun getCount(): Int {
                return tabs.size
            }
        }
    }

    /**
     * List order sets the page positions: EmailSms is 0 and EmailPwd is 1. Because the list is
     * lazy, getItem returns the same fragment instance for a position on every call.
     */
    private val tabs: List<Pair<EmailType, BaseFragment>> by lazy {
        listOf(
            EmailType.EmailSms to LoginEmailSmsFragment.create(),
            EmailType.EmailPwd to LoginEmailPwdFragment.newInstance(),
        )
    }

    enum class EmailType {
        EmailSms,
        EmailPwd,
    }

    private val layoutId
        get() = AppResources.LayoutIds.fragmentLoginEmail

    override fun getContentLayoutId(): Int {
        return layoutId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<VerticalViewPager>(AppResources.ViewIds.emailPager).adapter = pagerAdapter

        emailTypeViewModel.emailType.observe(viewLifecycleOwner) {
            // Falls back to the first page when the type has no tab
            val index = Math.max(tabs.indexOfFirst { tab -> tab.first == it }, 0)
            val viewPager = requireView().findViewById<VerticalViewPager>(AppResources.ViewIds.emailPager)
            // Changes the page only when the observed page differs from the one already shown.
            if (viewPager.currentItem != index) {
                viewPager.currentItem = index
            }
        }

        requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.switchToSmsLogin).setOnClickListener {
            loginViewModel.type.value = LoginFragment.Type.Sms
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.switchToPasswordLogin).setOnClickListener {
            loginViewModel.type.value = LoginFragment.Type.Password
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Only calls the base class; nothing extra is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
