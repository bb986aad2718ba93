// Stand-in for the Tencent Open SDK's UiError: why a QQ request failed.
package com.tencent.tauth;

public class UiError {

    public final String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
