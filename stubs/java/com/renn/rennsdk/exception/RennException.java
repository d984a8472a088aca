// Stand-in for the Renren SDK: a failed API request.
package com.renn.rennsdk.exception;

public class RennException extends Exception {
    private static final long serialVersionUID = 1L;

    public RennException(String message, Throwable cause) {
        super(message, cause);
    }
}
