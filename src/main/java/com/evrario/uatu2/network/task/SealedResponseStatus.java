/*
 * The outcome of a request: either Error, with a status code and a non-null message, or Success,
 * which wraps the response object. extStatus in BaseSFTaskKt produces these, and callers branch on
 * which subclass they receive.
 */
package com.evrario.uatu2.network.task;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class SealedResponseStatus<Response> {

    /**
     * This constructor is private, so subclasses go through the marker constructor, which the
     * nested classes call with null.
     */
    private SealedResponseStatus() {
    }

    public SealedResponseStatus(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Error<Response> extends SealedResponseStatus<Response> {
        private final String message;
        private final int status;

        public Error(int status, String message) {
            super(null);
            // A null message throws here, so every Error that is built carries text.
            Intrinsics.checkNotNullParameter(message, "message");
            this.status = status;
            this.message = message;
        }

        public final String getMessage() {
            return this.message;
        }

        public final int getStatus() {
            return this.status;
        }
    }

    public static final class Success<Response> extends SealedResponseStatus<Response> {
        private final Response response;

        public Success(Response response) {
            super(null);
            // There is no null check, so Success can hold a null response.
            this.response = response;
        }

        public final Response getResponse() {
            return this.response;
        }
    }
}
