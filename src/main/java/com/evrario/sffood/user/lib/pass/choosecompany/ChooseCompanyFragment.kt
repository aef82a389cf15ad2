/*
 * Shows the companies passed in through navigation arguments, lets the user filter them by name,
 * and on a tap sends the chosen company id, together with the phone, email, job number and audit
 * type, to ChooseCompanyTask. StateViewModel holds two lists. allCompanies is filled once from the
 * arguments, and displayedCompanies is the filtered subset that the RecyclerView delegate reads by
 * position. Each search text change rebuilds displayedCompanies in place and then reassigns it,
 * which the observer turns into an adapter refresh. A successful response with a non-empty fsUss
 * is handed to launchLogin. The hardware back key is swallowed, and the toolbar back icon asks for
 * logout confirmation first.
 */
package com.evrario.sffood.user.lib.pass.choosecompany

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.common.dsl.onTextChanged2
import com.evrario.lib.common.dsl.wrapEditText
import com.evrario.lib.common.dsl.wrapFragment
import com.evrario.lib.navigation.safeNavigate
import com.evrario.lib.nxdesign.dialog.ConfirmResult
import com.evrario.lib.nxdesign.dialog.DialogBuilderFactory
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.lib.nxdesignx.recyclerview.AdapterDelegate
import com.evrario.lib.nxdesignx.recyclerview.NXRecyclerView
import com.evrario.network.NetworkManager
import com.evrario.sffood.user.lib.base.BaseFragment
import com.evrario.sffood.user.lib.pass.AppResources
import com.evrario.sffood.user.lib.pass.launchLogin
import com.evrario.sffood.user.lib.pass.task.ChooseCompanyTask
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.ui.lib.navigationbar.LeftType
import com.evrario.ui.lib.navigationbar.MidType
import com.evrario.ui.lib.navigationbar.NavTitleModel
import com.evrario.ui.lib.navigationbar.NavigationBar

/**
 * 选择企业页面。
 *
 * 参数以 [ChooseCompanyFragmentArgs] 形式传入（Navigation SafeArgs）。
 */
class ChooseCompanyFragment : BaseFragment() {

    /**
     * statusBarMode returns this same config object on every read.
     */
    private val titleConfig: DialogConfig = DialogConfig.DialogTitleConfig(title = "选择企业")

    override fun getContentLayoutId(): Int = AppResources.LayoutIds.fragmentChooseCompany

    override val statusBarMode: DialogConfig get() = titleConfig

    private val navArgs: ChooseCompanyFragmentArgs by navArgs()

    private val stateViewModel: StateViewModel by viewModels()

    /**
     * The callback is enabled from creation, and its empty handler consumes every back press, so
     * the system back key never pops this page.
     */
    private val backCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 空实现，禁止物理返回键
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with the fragment as lifecycle owner ties the callback to this fragment, so
        // it stops intercepting once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
        // 初始化数据
        if (stateViewModel.allCompanies.value.isNullOrEmpty()) {
            // The empty check means the arguments are copied only into a fresh ViewModel, and a
            // retained ViewModel is not filled twice. Each list receives its own copy of the
            // elements, so clearing displayedCompanies later leaves allCompanies intact.
            stateViewModel.allCompanies.value?.addAll(navArgs.companyList.toList())
            stateViewModel.displayedCompanies.value?.addAll(navArgs.companyList.toList())
        }
    }

    override fun onNavigationBarReady(navigationBar: NavigationBar) {
        super.onNavigationBarReady(navigationBar)
        navigationBar.showBottomLine = true
        // The back icon opens a confirm dialog that is dismissed before either result is handled.
        // OK navigates to the login fragment, and cancel only closes the dialog.
        navigationBar.configure(
            leftType = LeftType.SingleTitleLeftType(
                NavTitleModel(
                    icon = AppResources.DrawableIds.iconBack,
                    iconCallBack = {
                        DialogBuilderFactory.showConfirmDialog(
                            requireActivity(),
                            "确认退出登录吗？",
                            "确认",
                            "取消",
                            onEventResult = { dialogFragment, result ->
                                dialogFragment.dismissAllowingStateLoss()
                                when (result) {
                                    ConfirmResult.OkResult -> {
                                        wrapFragment(this).safeNavigate(AppResources.ViewIds.loginFragment)
                                    }
                                    ConfirmResult.CancelResult -> {
                                    }
                                }
                            }
                        )
                    }
                )
            ),
            midType = MidType.TitleMidType("选择企业")
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate and search listener are installed before observing, so the first observer
        // emission refreshes an adapter that already exists.
        setupRecyclerView()
        setupSearch()
        observeCompanies()
    }

    // ======== RecyclerView 配置 ========

    private fun setupRecyclerView() {
        // The threshold is strict: 11 companies show the search bar, while exactly 10 hide it.
        // Visibility is set once here and is not recomputed.
        val llAllParent = requireView().findViewById<LinearLayout>(AppResources.ViewIds.searchLl)
        // 企业数量超过 10 个时才显示搜索栏
        llAllParent.visibility = if ((stateViewModel.allCompanies.value?.size ?: 0) > 10) {
            View.VISIBLE
        } else View.GONE
        val rvCompanies = requireView().findViewById<NXRecyclerView>(AppResources.ViewIds.recyclerView)
        rvCompanies.canRefresh = false
        rvCompanies.canLoadMore = false
        // The delegate reads displayedCompanies on every call instead of holding a copy, so the
        // count and bindings follow the filtered list after each notify.
        rvCompanies.setDelegate(object : AdapterDelegate<CompanyItemView> {
            override fun getItemCount(): Int {
                val list = stateViewModel.displayedCompanies.value
                return list?.size ?: 0
            }

            override fun createViewHolder(viewType: Int, parent: ViewGroup): CompanyItemView {
                return CompanyItemView(context = parent.context)
            }

            override fun bindViewHolder(itemView: CompanyItemView, position: Int) {
                val displayedList = stateViewModel.displayedCompanies.value
                itemView.name = displayedList?.getOrNull(position)?.companyName ?: ""
                // The click reads the displayed list again at click time using the bound position.
                // A position with no entry sends an empty company id.
                itemView.setOnThrottledClickListener {
                    onCompanySelected(
                        stateViewModel.displayedCompanies.value?.getOrNull(position)?.companyId ?: ""
                    )
                }
            }
        })
    }

    // ======== 搜索 ========

    private fun setupSearch() {
        val etSearch = requireView().findViewById<EditText>(AppResources.ViewIds.searchEt)
        // On each text change, the clear icon shows only while text is present, and
        // displayedCompanies is rebuilt from allCompanies by substring match on the trimmed
        // keyword. For example, " ab " matches names containing "ab". Blank input trims to an
        // empty keyword that every non-null name contains, so the full list returns. Companies
        // with a null name never match.
        etSearch.wrapEditText().onTextChanged2 { _, _, _, _ ->
            val ivClear = requireView().findViewById<ImageView>(AppResources.ViewIds.clearIv)
            ivClear.visibility = if (etSearch.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            stateViewModel.displayedCompanies.value?.clear()
            stateViewModel.displayedCompanies.value?.addAll(
                stateViewModel.allCompanies.value?.filter {
                    val keyword = etSearch.text.toString().trim()
                    it.companyName?.contains(keyword) == true
                } ?: ArrayList()
            )
            // Assigning the same mutated list back to value is what notifies observers, because
            // changing the list in place does not.
            stateViewModel.displayedCompanies.value = stateViewModel.displayedCompanies.value
        }
        val ivClearSearch = requireView().findViewById<ImageView>(AppResources.ViewIds.clearIv)
        etSearch.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Done puts the keyboard away; the page is left only through the exit confirm.
                    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs.
            false
        }
        // Clearing the text fires the text-change listener above, which hides the icon and
        // restores the full list.
        ivClearSearch.setOnClickListener {
            etSearch.text.clear()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    // ======== 数据观察 ========

    private fun observeCompanies() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        // Each emission redraws every row.
        stateViewModel.displayedCompanies.observe(viewLifecycleOwner) {
            requireView().findViewById<NXRecyclerView>(AppResources.ViewIds.recyclerView).apply {
                notifyAdapterChanged()
            }
        }
    }

    // ======== 选择企业 ========

    private fun onCompanySelected(companyId: String) {
        val parameter = ChooseCompanyTask.Parameters(
            companyId = companyId,
            phone = navArgs.phone ?: "",
            email = navArgs.email ?: "",
            jobNumber = navArgs.jobNumber ?: "",
            auditType = navArgs.auditType
        )
        // The loading indicator is dismissed first in the callback, whatever the outcome.
        showLoading()
        NetworkManager.getRecorder(this).execute(parameter, ChooseCompanyTask::class.java) { task ->
            dismissLoading()
            val response = task.response
            // An errno of 0 counts as success. A null response falls to the else branch and shows
            // the default message.
            if (response?.errno == 0) {
                val fsUss = response.data?.fsUss
                val ussExtend = response.data?.ussExtend ?: ""
                // A success response without a usable fsUss is treated as a failed login and stops
                // here. A missing ussExtend becomes an empty string instead.
                if (fsUss.isNullOrEmpty()) {
                    NXToast.showError("登录失败，请重试")
                    return@execute
                }
                launchLogin(
                    context = this@ChooseCompanyFragment,
                    fsUss = fsUss,
                    ussExtend = ussExtend
                )
            } else {
                val errMsg = response?.errMsg ?: "登录失败，请重试"
                NXToast.showError(errMsg)
            }
        }
    }

    // ======= ViewModel =======

    class StateViewModel : ViewModel() {
        /**
         * Both lists start as empty ArrayLists, not null, so the safe calls elsewhere act on real
         * lists. In this class, allCompanies changes only during the initial fill in onAttach.
         */
        val allCompanies = androidx.lifecycle.MutableLiveData<ArrayList<CompanyItemModel>>(ArrayList())
        val displayedCompanies = androidx.lifecycle.MutableLiveData<ArrayList<CompanyItemModel>>(ArrayList())
    }
}
