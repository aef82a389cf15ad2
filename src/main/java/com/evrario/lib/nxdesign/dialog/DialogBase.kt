package com.evrario.lib.nxdesign.dialog

/**
 * Declares no members, so subclasses inherit no behaviour from it.
 */
abstract class DialogBase
