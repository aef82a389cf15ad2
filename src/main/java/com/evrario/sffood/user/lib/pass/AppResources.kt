/*
 * Maps the names the pass (login) screens use for their layouts, views, drawables, colours and
 * strings onto this module's generated R ids, so the screens reach resources through one table.
 * Each nested object is a group, and its vals are read from R when that object is first used.
 * Names keep the case they are read under, snake_case and camelCase alike. A resource renamed in
 * XML must be renamed here too, or this file stops compiling.
 */
package com.evrario.sffood.user.lib.pass

/**
 * The pass screens' resource ids, under the names the screens read; each points at R.
 */
object AppResources {

    /**
     * Property names do not always follow the file names: loginEmailPwd is
     * fragment_login_email_pwd, commitInfoLayout is fragment_commit_info and titleBar is
     * view_pass_title_bar.
     */
    object LayoutIds {
        val fragment_login_sms = R.layout.fragment_login_sms
        val fragmentLoginEmail = R.layout.fragment_login_email
        val fragmentLoginEmailTab = R.layout.fragment_login_email_tab
        val loginEmailPwd = R.layout.fragment_login_email_pwd
        val fragmentChooseCompany = R.layout.fragment_choose_company
        val companyItem = R.layout.item_company
        val fragmentAuditResult = R.layout.fragment_audit_result
        val fragment_change_info = R.layout.fragment_change_info
        val commitInfoLayout = R.layout.fragment_commit_info
        val fragment_enterprise_auth = R.layout.fragment_enterprise_auth
        val fragment_modify_pwd = R.layout.fragment_modify_pwd
        val view_captcha_image = R.layout.view_captcha_image
        val passwordEditor = R.layout.view_password_editor
        val titleBar = R.layout.view_pass_title_bar
        val webFragment = R.layout.fragment_pass_web
    }

    /**
     * Every name here is the same as its R.id name, so a property can be matched to its layout XML
     * by that word. mIvCaptcha and captchaIv are separate ids, as are mTvCaptcha and captchaEt.
     */
    object ViewIds {
        val agreementTv = R.id.agreementTv
        val auditArea = R.id.auditArea
        val auditDescTv = R.id.auditDescTv
        val auditStatusIv = R.id.auditStatusIv
        val auditStatusTv = R.id.auditStatusTv
        val backDestination = R.id.backDestination
        val backLayout = R.id.backLayout
        val captchaEt = R.id.captchaEt
        val captchaIv = R.id.captchaIv
        val changeInfoFragment = R.id.changeInfoFragment
        val changeInfoTv = R.id.changeInfoTv
        val clearIv = R.id.clearIv
        val commitTv = R.id.commitTv
        val companyName = R.id.companyName
        val doubleCheckEditor = R.id.doubleCheckEditor
        val emailArea = R.id.emailArea
        val emailLoginLayout = R.id.emailLoginLayout
        val emailPager = R.id.emailPager
        val emailPwdTab = R.id.emailPwdTab
        val emailPwdTabIndicator = R.id.emailPwdTabIndicator
        val emailPwdTabTitle = R.id.emailPwdTabTitle
        val emailSms = R.id.emailSms
        val emailSmsTab = R.id.emailSmsTab
        val emailSmsTabIndicator = R.id.emailSmsTabIndicator
        val emailSmsTabTitle = R.id.emailSmsTabTitle
        val emailTitleTv = R.id.emailTitleTv
        val emailTv = R.id.emailTv
        val enterpriseNameEt = R.id.enterpriseNameEt
        val inputEmailEt = R.id.inputEmailEt
        val inputJobNumEt = R.id.inputJobNumEt
        val inputNameEt = R.id.inputNameEt
        val inputPhoneEt = R.id.inputPhoneEt
        val jobNumArea = R.id.jobNumArea
        val jobNumTv = R.id.jobNumTv
        val leftButton = R.id.leftButton
        val loginFragment = R.id.loginFragment
        val loginIcon = R.id.loginIcon
        val loginTv = R.id.loginTv
        val mIvCaptcha = R.id.mIvCaptcha
        val mTvCaptcha = R.id.mTvCaptcha
        val nameArea = R.id.nameArea
        val nameTv = R.id.nameTv
        val newPwdEditor = R.id.newPwdEditor
        val passwordEditor = R.id.passwordEditor
        val passwordInput = R.id.passwordInput
        val passwordLoginLayout = R.id.passwordLoginLayout
        val protocolCheckIv = R.id.protocolCheckIv
        val protocolTv = R.id.protocolTv
        val recyclerView = R.id.recyclerView
        val rightButton = R.id.rightButton
        val ruleTv = R.id.ruleTv
        val ruleView = R.id.ruleView
        val saveTv = R.id.saveTv
        val searchEt = R.id.searchEt
        val searchLl = R.id.searchLl
        val sendSmsBtn = R.id.sendSmsBtn
        val smsCodeEt = R.id.smsCodeEt
        val switchToPasswordLogin = R.id.switchToPasswordLogin
        val switchToSmsLogin = R.id.switchToSmsLogin
        val tipTv = R.id.tipTv
        val titleText = R.id.titleText
        val toggleButton = R.id.toggleButton
        val webView = R.id.webView
    }

    /**
     * The R names carry a lib_pass_ prefix that the property names drop.
     */
    object DrawableIds {
        val auditFailIcon = R.drawable.lib_pass_audit_fail
        val auditingIcon = R.drawable.lib_pass_auditing
        val eyeClosed = R.drawable.lib_pass_eye_closed
        val eyeOpen = R.drawable.lib_pass_eye_open
        val iconBack = R.drawable.lib_pass_icon_back
    }

    /**
     * These are colour resource ids, not colour values, so they must be resolved against a Context
     * before they are drawn with.
     */
    object Colors {
        val auditFailTextColor = R.color.auditFailTextColor
        val auditingTextColor = R.color.auditingTextColor
        val highlight = R.color.highlight
        val protocolLinkColor = R.color.protocolLinkColor
        val tabSelected = R.color.tabSelected
        val tabUnselected = R.color.tabUnselected
    }

    /**
     * Mapped one to one, except that loadFailed is R.string.load_failed.
     */
    object StringIds {
        val captcha_load_failed = R.string.captcha_load_failed
        val captcha_loading = R.string.captcha_loading
        val loadFailed = R.string.load_failed
        val resend_code = R.string.resend_code
        val resend_countdown = R.string.resend_countdown
    }

    /**
     * A second string group, named in lower case like R.string. Its only entry, empty_input_tip,
     * is not in StringIds, so callers look in both groups.
     */
    object string {
        val empty_input_tip = R.string.empty_input_tip
    }
}
