/*
 * Activity base with a left navigation drawer. initContentView, which BaseActivity.onCreate calls,
 * installs activity_frame_drawer, finds the main and left containers and locks the drawer closed.
 * Subclasses fill both containers from initData with addContentViews, which also binds @ViewInject
 * fields, and they show or hide the drawer with openDrawer and closeDrawer.
 */
package com.tormedex.framelibrary.base;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tormedex.framelibrary.R;

/**
 * 描述：
 * <p>
 *     继承于BaseActivity的侧滑屏幕的Activity
 * </p>
 * <br/>
 */
public abstract class DrawerActivity extends BaseActivity {

    private FrameLayout mainContent;
    private FrameLayout leftContent;
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_frame_drawer);
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        leftContent = (FrameLayout) findViewById(R.id.left_content);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is locked closed, the user cannot swipe it open, but openDrawer still
        // opens it from code. The listener unlocks it once it is open so it can be dragged shut,
        // and locks it again after it closes.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * 设置内容视图
     * @param mainContentRes 主内容视图
     * @param leftContentRes 侧滑的视图内容
     */
    protected final void addContentViews(int mainContentRes,int leftContentRes){
        // The containers are set only after initContentView has run; before that, this call
        // inflates nothing but still runs injectViews. Inflation attaches to the container, so
        // repeated calls add more children instead of replacing them.
        if(mainContent != null){
            LayoutInflater.from(this).inflate(mainContentRes,mainContent,true);
        }
        if(leftContent != null){
            LayoutInflater.from(this).inflate(leftContentRes,leftContent,true);
        }
        injectViews();
    }

    /**
     * 打开侧滑栏
     */
    protected void openDrawer(){
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * 关闭侧滑栏
     */
    protected void closeDrawer(){
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * 为drawerLayout添加监听器
     * @param listener 新的监听器
     */
    protected void addDrawerListener(DrawerLayout.DrawerListener listener){
        drawerLayout.addDrawerListener(listener);
    }

    @Override
    protected abstract void initData(Bundle savedInstanceState);
}
