/*
 * Turns a finished BaseSFTask into a SealedResponseStatus. A missing response becomes Error with
 * ERR_NET_ERROR and a localized network message. A non-zero server status becomes Error with that
 * status and the server's message. Status 0 becomes Success, which wraps the response.
 */
package com.evrario.uatu2.network.task;

import com.evrario.lib.common.resources.ResourceHelperKtKt;
import com.evrario.uatu2.R;
import com.evrario.uatu2.network.model.MotherResultModel;

import kotlin.jvm.internal.Intrinsics;

public final class BaseSFTaskKt {
    public static final <T extends MotherResultModel<?>> SealedResponseStatus<T> extStatus(BaseSFTask<?, T> baseSFTask) {
        Intrinsics.checkNotNullParameter(baseSFTask, "<this>");
        // The status is boxed only so it can be tested for null; since it is an int, this test is
        // true exactly when getResponse returns null.
        if ((baseSFTask.getResponse() == null ? null : Integer.valueOf(baseSFTask.getResponse().getStatus())) == null) {
            String netErrorMessage = ResourceHelperKtKt.getString(R.string.network_request_error);
            return new SealedResponseStatus.Error(BaseSFTask.ERR_NET_ERROR, netErrorMessage);
        } else if (baseSFTask.getResponse() == null) {
            String dataErrorMessage = ResourceHelperKtKt.getString(R.string.failed_to_analyze_data);
            return new SealedResponseStatus.Error(BaseSFTask.ERR_DATA_ERROR, dataErrorMessage);
        } else {
            T response = baseSFTask.getResponse();
            Intrinsics.checkNotNull(response);
            T result = response;
            // Any non-zero status counts as failure; for example, status 5 with no message gives
            // Error(5, the network_request_error text).
            if (result.getStatus() != 0) {
                int status = baseSFTask.getResponse().getStatus();
                String message = baseSFTask.getResponse().getMessage();
                if (message == null) {
                    message = ResourceHelperKtKt.getString(R.string.network_request_error);
                }
                return new SealedResponseStatus.Error(status, message);
            }
            return new SealedResponseStatus.Success(result);
        }
    }
}
