/*
 * Abstract fragment class extending AbsFragmentationFragment without adding any members.
 */
package com.evrario.lib.base

import com.evrario.lib.fragmentation.AbsFragmentationFragment

abstract class BaseCoreFragment : AbsFragmentationFragment()
