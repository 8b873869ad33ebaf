/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.common.exception;

/** Checked error of the TV middleware. */
public class TvCommonException extends Exception {

    public TvCommonException(String message) {
        super(message);
    }
}
