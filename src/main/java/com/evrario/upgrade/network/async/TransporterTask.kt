/*
 * Runs a Transporter's start on a background thread, then hands the same object to the callback on
 * the main thread, so results kept on it can be read there.
 */
package com.evrario.upgrade.network.async

import com.evrario.upgrade.R
import com.evrario.upgrade.Upgrader
import android.os.AsyncTask

abstract class TransporterTask<TransporterType : Transporter> constructor(private val callback: (it: TransporterType) -> Unit) :
    AsyncTask<TransporterType, Void, TransporterType>() {

    override fun doInBackground(vararg params: TransporterType): TransporterType {
        if (params.isEmpty()) {
            throw IllegalArgumentException(Upgrader.application.getString(R.string.no_params))
        }
        // Only the first transporter is started; any others passed to execute are ignored.
        params[0].start()
        return params[0]
    }

    override fun onPostExecute(result: TransporterType) {
        super.onPostExecute(result)
        callback(result)
    }
}
