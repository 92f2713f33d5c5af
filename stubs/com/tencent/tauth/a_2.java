package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's share listener (the SDK is not served by any registry): a() on
 * cancel, b(c) on error, c(Object) on completion.
 */
public interface a_2 {
    void a();

    void b(c error);

    void c(Object response);
}
