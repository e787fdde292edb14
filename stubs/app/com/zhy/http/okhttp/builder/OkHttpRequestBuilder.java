/*
 * Stand-in for okhttputils' request builder (see OkHttpUtils): url, headers and parameters.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T addHeader(String name, String value) {
        headers.put(name, value);
        return self();
    }

    public T addParams(String name, String value) {
        params.put(name, value);
        return self();
    }

    /**
     * Merges into the parameters already added, where okhttputils replaces the whole map with the
     * given one.
     */
    public T params(Map<String, String> params) {
        this.params.putAll(params);
        return self();
    }

    public abstract RequestCall build();
}
