/*
 * Stand-in for okhttputils' RequestCall (see OkHttpUtils): runs the request on OkHttp's threads;
 * onBefore, onResponse or onError, then onAfter reach the callback on the main thread. A reply
 * that is not 2xx goes to onError.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * A null callback fails here; okhttputils substitutes a default callback that ignores the
     * reply.
     */
    public <T> void execute(final Callback<T> callback) {
        // Every callback gets id 0; okhttputils passes the id set on the request builder.
        final int id = 0;
        final Call call = OkHttpUtils.getOkHttpClient().newCall(request);
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is: " + response.code());
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final Call call, final Exception e, final Callback<?> callback, final int id) {
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }
}
