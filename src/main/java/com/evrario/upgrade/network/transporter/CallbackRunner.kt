/*
 * Narrows TransporterTask to network transporters and passes the callback straight through;
 * NetworkRunner creates one per request.
 */
package com.evrario.upgrade.network.transporter

import com.evrario.upgrade.network.async.TransporterTask

class CallbackRunner<TransporterType : AbsNetworkTransporter<*, *>>(callback: (TransporterType) -> Unit) : TransporterTask<TransporterType>(callback)
