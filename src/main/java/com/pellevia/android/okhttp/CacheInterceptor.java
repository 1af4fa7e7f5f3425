/*
 * An OkHttp interceptor whose intercept returns null for every request and never calls
 * chain.proceed.
 */
package com.pellevia.android.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return null;
    }
}
