/*
 * Activity base with the title bar and a single content area: initContentView installs
 * activity_frame_base and keeps its content FrameLayout, and subclasses fill it from initData with
 * inflateContent.
 */
package com.tormedex.framelibrary.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tormedex.framelibrary.R;

/**
 * 描述：
 * <p>
 *     普通界面的Activity，这里所谓的普通，就是说具有一个标题栏的那种，如果你不需要标题栏，那么你最好使用
 *     {@link BaseActivity}
 *
 *     <br/><br/>
 *     如果你需要标题栏，并且有一个侧滑的功能，那你最好使用
 *     {@link DrawerActivity}
 * </p>
 * <br/>
 */
public abstract class SimpleActivity extends BaseActivity {

    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_frame_base);
        contentLayout = (FrameLayout) findViewById(R.id.rootlayout_baseactivity);
    }

    /**
     * 在初始化内容布局的时候，需要调用这个方法来填充此Activity的布局
     * @param layoutId 布局id
     */
    protected final void inflateContent(int layoutId){
        // Each call appends the inflated layout to contentLayout; injectViews then binds
        // @ViewInject fields by searching the whole window.
        if(contentLayout != null){
            LayoutInflater.from(this).inflate(layoutId,contentLayout,true);
        }
        injectViews();
    }

    @Override
    protected abstract void initData(Bundle savedInstanceState);
}
