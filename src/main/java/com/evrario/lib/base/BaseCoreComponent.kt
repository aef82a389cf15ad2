/*
 * Abstract application class extending BaseApplication without adding any members.
 */
package com.evrario.lib.base

import com.evrario.lib.app.BaseApplication

abstract class BaseCoreComponent : BaseApplication()
