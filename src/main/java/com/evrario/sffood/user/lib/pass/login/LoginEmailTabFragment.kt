/*
 * Draws the two-tab header for email login and lets a tap choose between the emailed-code and
 * password types. It reads and writes the LoginEmailTypeViewModel held in its parent fragment's
 * store, so a tap changes the shared emailType and every observer of that instance reacts. The
 * observer restyles both tabs on each value. LiveData gives a new observer the latest value, so a
 * recreated view comes back with the correct tab highlighted.
 */
package com.evrario.sffood.user.lib.pass.login

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources

class LoginEmailTabFragment : BaseFragment() {

    companion object

    /**
     * requireParentFragment throws when there is no parent fragment. The view model comes from the
     * parent's store, so this header shares one emailType with that parent.
     */
    private val loginEmailTypeViewModel by createViewModelLazy(viewModelClass = LoginEmailFragment.LoginEmailTypeViewModel::class, storeProducer = { requireParentFragment().viewModelStore })

    private val layoutId
        get() = AppResources.LayoutIds.fragmentLoginEmailTab

    override fun getContentLayoutId(): Int {
        return layoutId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each branch sets every property of both tabs, not only the ones that changed, so the
        // result depends only on the current value and not on the previous one.
        loginEmailTypeViewModel.emailType.observe(viewLifecycleOwner) {
            when (it) {
                // Selected tab gets 20dp, bold, the tabSelected color and a visible indicator. The
                // other tab gets 16dp, normal and tabUnselected. Dp sizes scale with screen
                // density but ignore the user's font-size setting.
                LoginEmailFragment.EmailType.EmailSms -> {
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailSmsTabTitle)
                        .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailSmsTabTitle)
                        .setTextColor(ContextCompat.getColor(requireContext(), AppResources.Colors.tabSelected))
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailSmsTabTitle)
                        .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    requireView().findViewById<View>(AppResources.ViewIds.emailSmsTabIndicator)
                        .visibility = View.VISIBLE

                    requireView().findViewById<TextView>(AppResources.ViewIds.emailPwdTabTitle)
                        .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailPwdTabTitle)
                        .setTextColor(ContextCompat.getColor(requireContext(), AppResources.Colors.tabUnselected))
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailPwdTabTitle)
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    // GONE, unlike INVISIBLE, removes the indicator from layout, so views
                    // constrained to it may shift.
                    requireView().findViewById<View>(AppResources.ViewIds.emailPwdTabIndicator)
                        .visibility = View.GONE
                }
                // Same styling as the EmailSms branch with the roles of the two tabs swapped.
                LoginEmailFragment.EmailType.EmailPwd -> {
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailSmsTabTitle)
                        .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailSmsTabTitle)
                        .setTextColor(ContextCompat.getColor(requireContext(), AppResources.Colors.tabUnselected))
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailSmsTabTitle)
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    requireView().findViewById<View>(AppResources.ViewIds.emailSmsTabIndicator)
                        .visibility = View.GONE

                    requireView().findViewById<TextView>(AppResources.ViewIds.emailPwdTabTitle)
                        .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailPwdTabTitle)
                        .setTextColor(ContextCompat.getColor(requireContext(), AppResources.Colors.tabSelected))
                    requireView().findViewById<TextView>(AppResources.ViewIds.emailPwdTabTitle)
                        .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    requireView().findViewById<View>(AppResources.ViewIds.emailPwdTabIndicator)
                        .visibility = View.VISIBLE
                }
                else -> {}
            }
        }

        requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.emailSmsTab).setOnClickListener {
            // Setting the value on the main thread notifies active observers at once, so the tab
            // restyle runs before the click is tracked.
            loginEmailTypeViewModel.emailType.value = LoginEmailFragment.EmailType.EmailSms
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        requireView().findViewById<ConstraintLayout>(AppResources.ViewIds.emailPwdTab).setOnClickListener {
            // Same order for the password tab: update emailType first, then record the click.
            loginEmailTypeViewModel.emailType.value = LoginEmailFragment.EmailType.EmailPwd
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

}
