/*
 * Process-wide setup and state. onCreate builds one OkHttpClient with 10-second connect and read
 * timeouts and a host-rewriting interceptor. It hands that client to OkHttpUtils and Glide, so
 * requests and images share it, and creates and registers the WeChat SDK object. The instance, the
 * current user and that SDK object are then reached through the static getInstance.
 */
package com.tormedex.ezuotang.application;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormedex.ezuotang.mode.User;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用入口：保存当前用户，创建网络客户端和微信接口
 */
public class EApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 系统属性：设置后，发往 API_HOST 的请求改发到这个地址（如 http://127.0.0.1:8080）
     */
    public static final String BACKEND_PROPERTY = "ezuotang.backend";
    private static final String API_HOST = "api.service.example";

    /**
     * Null until onCreate runs, so every static access through getInstance depends on that having
     * happened.
     */
    private static EApplication instance;
    /**
     * Starts as an empty User, so getCurrentUser returns non-null unless setUser is given null.
     */
    private User user = new User();
    private IWXAPI wxApi;

    public static EApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new BackendInterceptor())
                .build();
        OkHttpUtils.initClient(client);
        // 图片也经同一个客户端加载
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    private static class BackendInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read on every request, so setting or clearing it takes effect on the
            // next call.
            String backend = System.getProperty(BACKEND_PROPERTY);
            // Only requests addressed to API_HOST change: scheme, host and port come from the
            // property, while path and query stay, so /a?b=1 keeps both on the new host. A value
            // that HttpUrl.get cannot parse throws IllegalArgumentException.
            if (backend != null && API_HOST.equals(request.url().host())) {
                HttpUrl target = HttpUrl.get(backend);
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host())
                        .port(target.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
