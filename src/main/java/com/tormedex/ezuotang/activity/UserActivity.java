/*
 * Shows the personal centre screen: it inflates its layout and sets a title bar whose back arrow
 * finishes the activity.
 */
package com.tormedex.ezuotang.activity;

import android.os.Bundle;
import android.view.View;

import com.tormedex.ezuotang.R;
import com.tormedex.framelibrary.base.SimpleActivity;

public class UserActivity extends SimpleActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_user);
        setupTitleBar();
    }

    private void setupTitleBar() {
        setLeftTitle(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMidTitle(-1, "个人中心", null);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
