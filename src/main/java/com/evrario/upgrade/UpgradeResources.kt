/*
 * Maps the upgrade library's resource ids to the names its classes use, grouped in nested objects.
 * A caller writes UpgradeResources.string.connect_fail_retry_later, while the resource itself
 * carries the upgrade_ prefix.
 */
package com.evrario.upgrade

/**
 * The upgrade library's resource ids under the names its classes read them by (values/upgrade.xml).
 */
object UpgradeResources {

    /**
     * Messages for failed, timed-out, restricted or unreadable upgrade checks; each field is the
     * id of an upgrade_-prefixed string.
     */
    object string {
        val connect_fail_retry_later = R.string.upgrade_connect_fail_retry_later
        val connect_timeout_retry_later = R.string.upgrade_connect_timeout_retry_later
        val restricted_retry_later = R.string.upgrade_restricted_retry_later
        val restricted_please_switch = R.string.upgrade_restricted_please_switch
        val restricted_check_time = R.string.upgrade_restricted_check_time
        val result_abnormal_retry_later = R.string.upgrade_result_abnormal_retry_later
        val err_msg_json_parse_fail = R.string.upgrade_err_msg_json_parse_fail
    }

    object StringIds {
        /**
         * The title DownloadApkService shows on its download notification.
         */
        val notificationTitle = R.string.upgrade_notification_title
    }

    object ColorRes {
        val primary = R.color.upgrade_primary
        val secondary = R.color.upgrade_secondary
        val progressBackground = R.color.upgrade_progress_background
    }

    object StyleableRes {
        /**
         * Each IntArray is the attribute set a view passes to obtainStyledAttributes. The fields
         * named after it with a suffix are indexes into that array, so UpgradeProgressBar_progress
         * picks the progress attribute from the resulting TypedArray.
         */
        val UpgradeProgressBar: IntArray = R.styleable.UpgradeProgressBar
        val UpgradeProgressBar_progressColor = R.styleable.UpgradeProgressBar_progressColor
        val UpgradeProgressBar_progressBackgroundColor = R.styleable.UpgradeProgressBar_progressBackgroundColor
        val UpgradeProgressBar_cornerRadius = R.styleable.UpgradeProgressBar_cornerRadius
        val UpgradeProgressBar_progress = R.styleable.UpgradeProgressBar_progress
        val SpringScrollView: IntArray = R.styleable.SpringScrollView
        val SpringScrollView_enablePullUp = R.styleable.SpringScrollView_enablePullUp
        val SpringScrollView_enablePullDown = R.styleable.SpringScrollView_enablePullDown
        val SpringScrollView_stiffness = R.styleable.SpringScrollView_stiffness
        val SpringScrollView_damping = R.styleable.SpringScrollView_damping
    }

    object anim {
        val exit = R.anim.upgrade_exit
    }
}
