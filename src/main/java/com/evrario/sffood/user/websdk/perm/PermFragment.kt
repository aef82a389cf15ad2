/*
 * Shows a permission-management screen with a fixed title. It builds a fixed list of permission
 * types, each paired with a usage description, and passes that list to an SFPermManageFragment
 * nested in this fragment. The data travels as a Serializable bundle argument under the key
 * "SFPermManageData". The child fragment is placed into permLl whenever the view is created.
 */
package com.evrario.sffood.user.websdk.perm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.base.ui.dialog.DialogConfig
import com.evrario.lib.supportx.permission2.SFPermissionType
import com.evrario.lib.supportx.permission2.manage.SFPermManageFragment
import com.evrario.lib.supportx.permission2.manage.model.SFPermManageData
import com.evrario.lib.supportx.permission2.manage.model.SFPermViewModel
import com.evrario.sffood.user.R
import com.evrario.sffood.user.lib.base.BaseFragment

class PermFragment : BaseFragment() {

    override fun getNavState(): DialogConfig =
            DialogConfig.DialogTitleConfig(title = "权限管理")

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_perm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Four entries, in this order: location, camera, read/write storage and phone state, each
        // carrying its own description text.
        val data = SFPermManageData(
                types = listOf(
                        SFPermViewModel(
                                type = SFPermissionType.Location,
                                desc = "企业员工点餐（点团餐/到店付）、分类（购买产品、搜索记录）、新增地址时，获取当前位置信息帮助用户快速寻找附近商家、本地渠道商品以及快速输入寄件地址"
                        ),
                        SFPermViewModel(
                                type = SFPermissionType.Camera,
                                desc = "扫一扫功能使用相机扫码进行订单查询、订单售后评价拍照上传材料、七鱼客服拍照上传材料"
                        ),
                        SFPermViewModel(
                                type = SFPermissionType.ReadWrite,
                                desc = "商品详情保存图片、扫码订单查询支持读取相册或存储器图片识别条码/二维码、订单售后评价支持读取相册或存储器图片/文件上传、七鱼客服拍照支持读取相册或存储器图片/文件上传"
                        ),
                        SFPermViewModel(
                                type = SFPermissionType.PhoneState,
                                desc = "获取手机状态参数，辅助生成唯一设备标识符"
                        )
                )
        )
        // The child gets the data only through this bundle argument, set before the transaction
        // runs; putSerializable requires SFPermManageData to be Serializable.
        val permFragment = SFPermManageFragment().apply {
            arguments = Bundle().apply {
                putSerializable("SFPermManageData", data)
            }
        }
        // There is no guard flag here, so each onViewCreated call swaps a fresh
        // SFPermManageFragment into permLl in place of any existing one.
        childFragmentManager.beginTransaction().replace(R.id.permLl, permFragment).commitAllowingStateLoss()
    }
}
