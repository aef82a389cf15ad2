/*
 * Routes each one-letter log method to the matching debug, info, warn or error call on an
 * ApmLogger built from the same tag and enabled flag, and makes child loggers by extending the
 * tag.
 */
package com.aliyun.emas.apm

import android.text.TextUtils

import com.aliyun.emas.apm.logger.Logger

class TagLogger(
    private val tag: String,
    private val enabled: Boolean
) : Logger {
    private val delegate = ApmLogger(tag, enabled)

    override fun d(msg: String) = delegate.debug(msg)
    override fun e(msg: String) = delegate.error(msg)
    /**
     * An empty tag returns this logger. Otherwise the tags are joined with a hyphen, so apm plus
     * net gives apm-net, and the enabled flag is kept.
     */
    override fun getLogger(tag: String): Logger {
        return if (TextUtils.isEmpty(tag)) {
            this
        } else {
            TagLogger("${this.tag}-${tag}", enabled)
        }
    }

    override fun i(msg: String) = delegate.info(msg)
    override fun w(msg: String) = delegate.warn(msg)
    override fun d(msg: String, throwable: Throwable) = delegate.debug(msg, throwable)
    override fun e(msg: String, throwable: Throwable) = delegate.error(msg, throwable)
    override fun i(msg: String, throwable: Throwable) = delegate.info(msg, throwable)
    override fun w(msg: String, throwable: Throwable) = delegate.warn(msg, throwable)
}
