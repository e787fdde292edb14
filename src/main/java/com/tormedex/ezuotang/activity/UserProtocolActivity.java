/*
 * Displays the user agreement, read from the bundled asset userprotocol.txt and decoded as UTF-8,
 * in a text view under a title bar with a back arrow.
 */
package com.tormedex.ezuotang.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ezuotang.R;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UserProtocolActivity extends SimpleActivity {
    @ViewInject(viewId = R.id.tv_user_protocol_content)
    private TextView tvContent;

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_user_protocol);
        setupTitleBar();
        AssetManager am = getApplication().getAssets();
        InputStream in = null;
        try {
            in = am.open("userprotocol.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // readLine strips line endings, so a newline is appended after each line to keep the
            // file's line breaks; the text ends with one trailing newline.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            tvContent.setText(stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The asset stream is closed whether reading succeeded or not; it stays null when open
            // itself failed, hence the check.
            if (in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setupTitleBar() {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, "用户协议", null);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
