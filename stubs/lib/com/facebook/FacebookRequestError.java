// Stand-in for the Facebook SDK's request error (not served), as ParcelCreator reads it: the
// request and HTTP status codes, the error code, type, message and user-facing texts.
package com.facebook;

public final class FacebookRequestError {
    public final int requestStatusCode;
    public final int errorCode;
    public final int subErrorCode;
    public final String errorType;
    public final String errorMessage;
    public final String errorUserTitle;
    public final String errorUserMessage;
    public final boolean errorIsTransient;
    public final Object requestResult;
    public final Object exception;

    public FacebookRequestError(int requestStatusCode, int errorCode, int subErrorCode, String errorType, String errorMessage,
               String errorUserTitle, String errorUserMessage, boolean errorIsTransient, Object requestResult,
               Object exception) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.errorUserTitle = errorUserTitle;
        this.errorUserMessage = errorUserMessage;
        this.errorIsTransient = errorIsTransient;
        this.requestResult = requestResult;
        this.exception = exception;
    }
}
