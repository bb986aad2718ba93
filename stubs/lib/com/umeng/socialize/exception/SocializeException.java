// Stand-in for Umeng Social SDK's SocializeException: a failed share or authorization.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
