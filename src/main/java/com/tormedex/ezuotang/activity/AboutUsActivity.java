/*
 * Shows the installed app version and the company's contact rows (phone, website, WeChat, email),
 * filling the rows from a server reply. initData inflates the layout, sets up the toolbar, writes
 * the local version name and then starts loadAppInfo. The request is asynchronous, so the rows
 * keep their layout text until the callback runs. The callback then hides each row whose server
 * value is "0" and shows the value for each other row.
 */
package com.tormedex.ezuotang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tormedex.ezuotang.R;
import com.tormedex.ezuotang.mode.AppDataInfo;
import com.tormedex.ezuotang.utils.HttpApi;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;
import com.tormedex.framelibrary.util.AppUtils;
import com.tormedex.framelibrary.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * class: 关于我们
 * <p/>
 */
public class AboutUsActivity extends SimpleActivity
{
    @ViewInject(viewId = R.id.tv_about_us_ver)
    private TextView versionText;

    @ViewInject(viewId = R.id.tv_about_us_telephone)
    private TextView telephoneText;

    @ViewInject(viewId = R.id.tv_about_us_web)
    private TextView websiteText;

    @ViewInject(viewId = R.id.tv_about_us_wx)
    private TextView wechatText;

    @ViewInject(viewId = R.id.tv_about_us_email)
    private TextView emailText;

    @ViewInject(viewId = R.id.rl_about_tell)
    private RelativeLayout tellLayout;

    @ViewInject(viewId = R.id.rl_about_web)
    private RelativeLayout webLayout;

    @ViewInject(viewId = R.id.rl_about_email)
    private RelativeLayout emailLayout;

    @ViewInject(viewId = R.id.rl_about_wx)
    private RelativeLayout wechatLayout;

    @Override
    protected boolean hasTitleBar()
    {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Content is inflated before any other step because every later step writes to views in
        // this layout.
        inflateContent(R.layout.activity_about_us);
        initToolbar();

        // The version comes from the installed package, not from the server; a version name of
        // 1.2.0 shows as "版本：1.2.0".
        versionText.setText("版本：" + AppUtils.getVersionName(this));

        // Only starts the request; the four contact rows change later, from the network callback.
        loadAppInfo();
    }

    private void initToolbar()
    {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setMidTitle(-1, "关于我们", null);
    }

    private void loadAppInfo()
    {
        HttpApi.getAppNewest("android", new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {

            }

            @Override
            public void onResponse(String response, int id)
            {
                // The full raw reply is logged before parsing, so it is also logged when it turns
                // out to be unreadable.
                Logger.e("devtag", response);
                AppDataInfo appDataInfo;
                try
                {
                    // A reply that is not valid JSON for AppDataInfo throws here, and the early
                    // return leaves the rows untouched.
                    appDataInfo = new Gson().fromJson(response, AppDataInfo.class);
                } catch (JsonSyntaxException e)
                {
                    return;
                }
                // A success code of 0 is the only case that fills the rows. Any other code, an
                // empty or unreadable reply, or a failed request, leaves all four rows as the
                // layout defines them.
                if (appDataInfo != null && appDataInfo.getSuccess() == 0)
                {
                    AppDataInfo.AppData data = appDataInfo.getData();
                    // The string "0" marks a field with no value, and the whole row is hidden
                    // rather than showing "0". Because the comparison is written as
                    // "0".equals(...), a null field goes to the else branch and never throws here.
                    if ("0".equals(data.getB_email()))
                    {
                        emailLayout.setVisibility(View.GONE);
                    } else
                    {
                        emailText.setText(data.getB_email());
                    }

                    // The same "0" rule applies separately to each row, so any mix of rows can end
                    // up hidden.
                    if ("0".equals(data.getB_wechat_public()))
                    {
                        wechatLayout.setVisibility(View.GONE);
                    } else
                    {
                        wechatText.setText(data.getB_wechat_public());
                    }

                    if ("0".equals(data.getB_official_website()))
                    {
                        webLayout.setVisibility(View.GONE);
                    } else
                    {
                        websiteText.setText(data.getB_official_website());
                    }

                    if ("0".equals(data.getB_contact_mobile()))
                    {
                        tellLayout.setVisibility(View.GONE);
                    } else
                    {
                        telephoneText.setText(data.getB_contact_mobile());
                    }
                }
            }
        });
    }
}
