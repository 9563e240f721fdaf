// Stand-in for the ad network's SDK error, not the vendor's code.
package com.qq.e.comm.util;

/**
 * An error code and message.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
