/*
 * Stand-in for okhttputils' form POST builder (see OkHttpUtils): a url-encoded form, or a
 * multipart form when a file is added.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private final List<String[]> fileParts = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        fileParts.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                String filename = fileParts.get(i)[1];
                String type = URLConnection.guessContentTypeFromName(filename);
                multipart.addFormDataPart(fileParts.get(i)[0], filename, RequestBody.create(
                        MediaType.parse(type == null ? "application/octet-stream" : type), files.get(i)));
            }
            body = multipart.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        return new RequestCall(request.build());
    }
}
