package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's error (the SDK is not served by any registry); c is its detail.
 */
public class c {
    public String c;

    public c(String detail) {
        this.c = detail;
    }
}
