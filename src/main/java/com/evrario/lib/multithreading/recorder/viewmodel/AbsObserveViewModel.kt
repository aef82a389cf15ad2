package com.evrario.lib.multithreading.recorder.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Holds a callback that runs when the view model is cleared.
 */
abstract class AbsObserveViewModel : ViewModel() {

    private var onClearCallback:(()->Unit)? = null

    /**
     * Only one callback is kept; setting another replaces the earlier one.
     */
    fun setOnClearCallback(onClearCallback:()->Unit){
        this.onClearCallback = onClearCallback
    }

    override fun onCleared() {
        super.onCleared()
        onClearCallback?.invoke()
    }

}
