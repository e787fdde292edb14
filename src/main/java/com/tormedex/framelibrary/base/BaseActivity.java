/*
 * Abstract base for the app's activities. onCreate asks the subclass for its layout, shows or
 * hides the shared title bar, and looks up the left, middle and right title slots and the support
 * FragmentManager before it calls initData. Subclasses fill the title bar with setLeftTitle,
 * setMidTitle and setRightTitle, swap fragments into a container with addFragment, and can bind
 * @ViewInject fields by calling injectViews once their views exist. EventBus registration is
 * opt-in and is undone in onDestroy, and resume and pause are reported to MobclickAgent.
 */
package com.tormedex.framelibrary.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormedex.framelibrary.R;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * 描述：
 * BaseActivity，基类，用于兼容所有的项目设计或者编码需求。此类是抽象类，箱体的另外两个类继承于此类，但是也可以
 * 根据自己的项目需求建立一个BaseActivity的子类，然后继承自己的BaseActivity来完成自己的项目设计和编码需求
 * <br/>
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the layout installed by initContentView; the title helpers below use
     * them, so they work only after onCreate has reached that point.
     */
    protected RelativeLayout titleBar;
    protected RelativeLayout titleLeft;
    protected RelativeLayout titleRight;
    protected RelativeLayout titleMid;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initContentView must run first: the lookups below search the view hierarchy it installs,
        // and titleBar.setVisibility needs rl_base_title to be in that layout.
        initContentView();
        titleBar = (RelativeLayout) findViewById(R.id.rl_base_title);
        if(hasTitleBar()){
            titleBar.setVisibility(View.VISIBLE);
        }else{
            titleBar.setVisibility(View.GONE);
        }
        titleLeft = (RelativeLayout) findViewById(R.id.item_title_left);
        titleMid = (RelativeLayout) findViewById(R.id.item_title_mid);
        titleRight = (RelativeLayout) findViewById(R.id.item_title_right);
        fragmentManager = getSupportFragmentManager();
        // initData is called last, so subclasses can already use the title views and
        // fragmentManager.
        initData(savedInstanceState);
    }

    /**
     * 注入带有ViewInject注解的View
     */
    protected void injectViews(){
        try {
            // getDeclaredFields covers only fields declared by the runtime subclass itself, not
            // fields inherited from intermediate base classes. Annotated fields with viewId 0 (the
            // annotation default) or a negative id are skipped, and an id that is not found leaves
            // the field null.
            Field[] fields = this.getClass().getDeclaredFields();
            for(Field field:fields){
                if(field.isAnnotationPresent(ViewInject.class)){
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    int viewId = inject.viewId();
                    if(viewId > 0){
                        field.setAccessible(true);
                        field.set(this,findViewById(viewId));
                    }
                }
            }

        } catch (IllegalAccessException e) {
            // The catch wraps the whole loop, so an IllegalAccessException stops binding for all
            // remaining fields.
            e.printStackTrace();
        }
    }

    /**
     * 是否有标题栏
     * @return true 表明有标题栏，false 无标题栏
     */
    protected abstract boolean hasTitleBar();

    /**
     * Activity的子类在进行项目容器设置的时候请重写这个方法，此方法是抽象类，所有的子类都必须实现这个方法，如果没有实现，编译不会通过。本方法负责容器的设置，以及容器里面的子View的设置
     */
    protected abstract void initContentView();

    /**
     * 初始化数据，所有需要在初始化的时候加载的数据均写在此方法内，子类必须实现
     * @param savedInstanceState 保存的状态，如果此Activity因为系统原因被杀，此对象则可以保存上一次被杀时保存的数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 注册 EventBus ，如果此Activity需要通过EventBus进行事件通知，则需要调用此方法，否则不需要
     */
    protected final void registerEventBus(){
        EventBus.getDefault().register(this);
        registered = true;
    }

    /**
     * Records that registerEventBus ran, so onDestroy unregisters only a subscriber that was
     * actually registered.
     */
    private boolean registered = false;

    @Override
    protected void onDestroy() {
        if (registered){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 增加Fragment，需要装载的Fragment较少（1~3个）时使用
     * @param fragment 新增的Fragment
     * @param backTag 放入返回栈中的tag，如果tag为null或者空，则不放入返回栈中
     * @param containerId 装载的容器的id
     */
    protected void addFragment(Fragment fragment, String backTag, int containerId){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both branches replace whatever is in containerId; a non-empty backTag only adds the
        // transaction to the back stack so that Back reverses it. commit is asynchronous, so the
        // fragment is not yet attached when this method returns.
        if(!TextUtils.isEmpty(backTag)){
            fragmentTransaction.replace(containerId,fragment);
            fragmentTransaction.addToBackStack(backTag);
        }else{
            fragmentTransaction.replace(containerId,fragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * 设置标题栏背景颜色
     * @param colorId 颜色资源id
     */
    protected void setTitleBarColor(int colorId){
        titleBar.setBackgroundColor(ContextCompat.getColor(this,colorId));
    }

    /**
     * 设置左边的图片和点击事件
     * @param leftIconId 左边图片的drawableId
     * @param clickListener 左边点击事件的监听器
     */
    protected void setLeftTitle(int leftIconId, View.OnClickListener clickListener){
        // An id of 0 or less keeps the current icon, but the listener is always replaced, so
        // passing null removes it.
        if(leftIconId > 0){
            ((ImageView)titleLeft.findViewById(R.id.iv_title_left_icon)).setImageResource(leftIconId);
        }
        titleLeft.setOnClickListener(clickListener);
    }

    /**
     * 设置中间的标题
     * @param midIcon 中间图片的drawableId
     * @param midTxt 中间文字的内容
     * @param clickListener 点击事件的监听器
     */
    protected void setMidTitle(int midIcon, String midTxt, View.OnClickListener clickListener){
        if(midIcon > 0){
            ((ImageView)titleMid.findViewById(R.id.iv_title_mid_icon)).setImageResource(midIcon);
        }
        // setMidTitle and setRightTitle follow the same rule: empty or null text keeps the current
        // text, and the listener is always replaced.
        if(!TextUtils.isEmpty(midTxt)){
            ((TextView)titleMid.findViewById(R.id.tv_title_mid)).setText(midTxt);
        }
        titleMid.setOnClickListener(clickListener);
    }

    /**
     * 设置右边的图片和文字
     * @param rightIconId 右边图片的drawableId
     * @param rightTxt 右边文字的内容
     * @param clickListener 点击事件的监听器
     */
    protected void setRightTitle(int rightIconId, String rightTxt, View.OnClickListener clickListener){
        if(rightIconId > 0){
            ((ImageView)titleRight.findViewById(R.id.iv_title_right_icon)).setImageResource(rightIconId);
        }
        if(!TextUtils.isEmpty(rightTxt)){
            ((TextView)titleRight.findViewById(R.id.tv_title_right_text)).setText(rightTxt);
        }
        titleRight.setOnClickListener(clickListener);
    }

    /**
     * 设置状态栏颜色，仅对5.0以上的手机有效
     * @param colorId 颜色资源id
     */
    protected void setStatusBarColor(int colorId){
        try {
            // Below Lollipop nothing changes. The catch also absorbs failures such as an unknown
            // color resource id.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                // The window must draw the system bar backgrounds for setStatusBarColor to take
                // effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this,colorId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置为全屏
     */
    protected void setFullScreen(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 设置当前窗口透明状态栏，5.0以上的手机有效，5.0以下则设置为全屏
     */
    protected void setTranslucentStatusBar(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // These layout flags let content extend under the status bar, which is then made
            // transparent; older versions instead hide the bar with FLAG_FULLSCREEN.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else{
            setFullScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are paired across the lifecycle so the
        // analytics library can time each visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
