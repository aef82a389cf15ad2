/*
 * Starts a request in one call: it creates the transporter with its no-argument constructor,
 * attaches the parameter model, and runs it through a new CallbackRunner on a shared cached thread
 * pool that adds threads as needed and reuses idle ones.
 */
package com.evrario.upgrade.network.transporter

import com.evrario.upgrade.network.model.BaseRequestModel
import com.evrario.upgrade.network.model.BaseResponseModel
import java.util.concurrent.Executors

object NetworkRunner {
    private val executor = Executors.newCachedThreadPool()

    fun <RequestParamsType : BaseRequestModel,
            ResultType : BaseResponseModel,
            TransporterType : AbsNetworkTransporter<RequestParamsType, ResultType>> send(transporterClass: Class<TransporterType>, requestParamModel: RequestParamsType, callback: (TransporterType) -> Unit) {
        val transporter = transporterClass.newInstance()
        transporter.setRequestParams(requestParamModel)
        CallbackRunner(callback).executeOnExecutor(executor, transporter)
    }
}
