/*
 * Shows a dialog that lists the companies passed in as navigation arguments and switches to the
 * one the user taps. A view model holds two lists. The full list is filled once in onAttach. The
 * filtered list is rebuilt from the full list on each change to the search text. The adapter reads
 * only the filtered list, and the observer in observeData redraws the rows when that LiveData is
 * set again. A successful switch dismisses the dialog and dispatches true through
 * SwitchCompanyNotifier, while cancelling dispatches false.
 */
package com.evrario.sffood.user.websdk.switchcompany

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib.common.dsl.onTextChanged2
import com.evrario.lib.common.dsl.setHeight
import com.evrario.lib.common.dsl.toSfView
import com.evrario.lib.common.dsl.wrapEditText
import com.evrario.lib.nxdesign.toast.NXToast
import com.evrario.sffood.user.R
import com.evrario.sffood.user.lib.base.BaseDialogFragment
import com.evrario.sffood.user.lib.pass.choosecompany.CompanyItemView
import com.evrario.sffood.user.lib.pass.task.CompanyItemModel
import com.evrario.sffood.user.lib.pass.util.setOnThrottledClickListener
import com.evrario.sffood.user.lib.ui.SimpleViewHolder
import com.evrario.sffood.user.websdk.switchcompany.callback.SwitchCompanyNotifier
import com.evrario.sffood.user.websdk.switchcompany.task.switchCompany
import kotlinx.android.synthetic.main.fragment_switch_company.*

/**
 * 切换企业
 */
class SwitchCompanyDialogFragment : BaseDialogFragment() {
    // Both lists are changed in place, so observers hear of a change only when the value is
    // assigned again, as initSearch does.
    class StateViewModel : ViewModel() {
        val allCompanies = MutableLiveData<ArrayList<CompanyItemModel>>(arrayListOf())
        val filteredCompanies = MutableLiveData<ArrayList<CompanyItemModel>>(arrayListOf())
    }

    private val args: SwitchCompanyDialogFragmentArgs by navArgs()
    // Scoped to this fragment by viewModels(), so the lists outlive view recreation.
    private val stateViewModel: StateViewModel by viewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs again each time the fragment is attached, while the view model can outlive
        // that, so the lists are filled only while still empty; both lists start from the full
        // argument array.
        if (stateViewModel.allCompanies.value.isNullOrEmpty()) {
            stateViewModel.allCompanies.value?.addAll(args.companyList.asList())
            stateViewModel.filteredCompanies.value?.addAll(args.companyList.asList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_switch_company, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Lets the dialog window lay out over the whole screen, past the usual screen limits.
        dialog?.window?.addFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        initView()
        initSearch()
        observeData()
    }

    private fun initView() {
        // Sizing uses the full list, so the search bar and the list height are set once and stay
        // fixed while filtering.
        val companyCount: Int = stateViewModel.allCompanies.value?.size ?: 0
        // The search bar appears only for more than 10 companies, and the title shows exactly when
        // it is hidden.
        searchLl.visibility = if (companyCount > 10) View.VISIBLE else View.GONE
        titleTv.visibility = if (searchLl.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        // The height is 48 per row, with a minimum of 4 rows and a maximum of 10: 2 companies give
        // 192, 7 give 336, and 15 give 480, with the rest scrolling.
        rv.toSfView().setHeight(when {
            companyCount <= 4 -> 48f * 4
            companyCount < 10 -> 48f * companyCount
            else -> 48f * 10
        })

        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = object : androidx.recyclerview.widget.RecyclerView.Adapter<SimpleViewHolder<CompanyItemView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<CompanyItemView> {
                return SimpleViewHolder(CompanyItemView(requireContext()))
            }

            override fun onBindViewHolder(holder: SimpleViewHolder<CompanyItemView>, position: Int) {
                // getOrNull turns an out-of-range position into a null model, which binds an empty
                // name, and a click on it passes a null id and channel.
                val model = stateViewModel.filteredCompanies.value?.getOrNull(position)
                holder.view.name = model?.companyName ?: ""
                holder.view.setOnThrottledClickListener {
                    // Only success is handled, so on failure the dialog stays open.
                    switchCompany(this@SwitchCompanyDialogFragment, model?.companyId, model?.authChannel) { success, result ->
                        if (success) {
                            // 关闭弹窗，发送成功通知
                            this@SwitchCompanyDialogFragment.dismissAllowingStateLoss()
                            SwitchCompanyNotifier.dispatchCompanySwitched(true, result)
                            NXToast.showSuccess("已切换企业：${model?.companyName ?: ""}")
                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                return stateViewModel.filteredCompanies.value?.size ?: 0
            }
        }
    }

    private fun initSearch() {
        // Every text change clears the filtered list and refills it from the full list.
        searchEt.wrapEditText().onTextChanged2 { _, _, _, _ ->
            clearIv.visibility = if (searchEt.text.isNullOrEmpty()) View.GONE else View.VISIBLE

            stateViewModel.filteredCompanies.value?.clear()
            // Matching is a trimmed, case-sensitive substring test. An empty query matches every
            // company whose name is non-null, and companies with a null name never match.
            val keyWords = searchEt.text.toString().trim()
            stateViewModel.filteredCompanies.value?.addAll(stateViewModel.allCompanies.value?.filter {
                it.companyName?.contains(keyWords) == true
            } ?: arrayListOf())
            // Assigning the same list to itself triggers the observer, which redraws the list.
            stateViewModel.filteredCompanies.value = stateViewModel.filteredCompanies.value
        }

        // 设置输入框键盘上完成按钮被点击事件
        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                adjustDecorView()
            }

            // Returning false leaves the default handling of the action in place.
            false
        }

        clearIv.setOnClickListener {
            // Clearing fires the text listener, which restores the full list.
            searchEt.text.clear()
        }
    }

    private fun observeData() {
        // Bound to the view lifecycle, so no redraw reaches a destroyed view.
        stateViewModel.filteredCompanies.observe(viewLifecycleOwner, Observer {
            rv.adapter?.notifyDataSetChanged()
        })
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // 关闭弹窗发送通知
        SwitchCompanyNotifier.dispatchCompanySwitched(false)
    }

    /** Puts the keyboard away, so the dialog lays out again over the whole list. */
    private fun adjustDecorView() {
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(searchEt.windowToken, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
