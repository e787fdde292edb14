/*
 * Abstract base for fragments that keep their content in a shared FrameLayout. onCreateView
 * inflates frame_fragment_layout, onViewCreated keeps its root and swallows touches, and
 * onActivityCreated stores the fragment manager before it calls initData. Subclasses set their
 * content from initData through setContentLayout or setContentView; both also bind @ViewInject
 * fields by searching the root layout. Nested fragments go through the child fragment manager, and
 * EventBus registration is opt-in and undone in onDestroy.
 */
package com.tormedex.framelibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormedex.framelibrary.R;
import com.tormedex.framelibrary.annotation.ViewInject;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * 描述：
 * Fragment基类
 * <br/>
 */
public abstract class BaseFragment extends Fragment {

    private FrameLayout rootLayout;
    private View contentView;
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.frame_fragment_layout,container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (FrameLayout) view.findViewById(R.id.rootlayout_basefragment);
        // 消费触摸事件，防止点击穿透到下层视图
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentManager = getFragmentManager();
        // initData runs after onViewCreated, so rootLayout is already set and initData can call
        // setContentLayout or setContentView.
        initData(savedInstanceState);
    }

    protected abstract boolean hasTitleBar();

    /**
     * 初始化数据，所有需要在初始化的时候加载的数据均写在此方法内，子类必须实现
     * @param savedInstanceState 保存的状态，如果此Activity因为系统原因被杀，此对象则可以保存上一次被杀时保存的数据
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 注册 EventBus ，如果此Fragment需要通过EventBus进行事件通知，则需要调用此方法，否则不需要
     */
    protected final void registerEventBus(){
        EventBus.getDefault().register(this);
        registered = true;
    }

    /**
     * Set by registerEventBus; onDestroy unregisters only when it is true.
     */
    private boolean registered = false;

    @Override
    public void onDestroy() {
        if (registered){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 获取Fragment的根容器
     * @return Fragment的根FrameLayout容器
     */
    protected final FrameLayout getRootLayout(){
        return rootLayout;
    }

    /**
     * 获取子类的ContentView，可以理解为子类中调用了setContentView()方法传进来的View
     * @return ContentView;
     */
    public final View getContentView(){
        return contentView;
    }

    /**
     * 设置Fragment的内容视图
     * @param layoutRes 子类视图的layout布局id
     */
    protected final void setContentLayout(int layoutRes){
        rootLayout.removeAllViews();
        // Inflating with a non-null root attaches the layout to rootLayout and returns rootLayout
        // itself, so contentView here holds the root, not the inflated child. The old children are
        // removed first, so each call replaces the content.
        contentView = LayoutInflater.from(getActivity()).inflate(layoutRes,rootLayout);
        injectViews();
    }
    /**
     * 设置Fragment的内容视图
     * @param contentView 子类视图控件
     */
    protected final void setContentView(View contentView){
        // The given view must not already have a parent, because addView rejects a view that
        // belongs to another group.
        this.contentView = contentView;
        rootLayout.removeAllViews();
        rootLayout.addView(contentView);
        injectViews();
    }

    /**
     * 注入带有ViewInject注解的View
     */
    private void injectViews(){
        try {
            // Same binding rule as BaseActivity.injectViews, except that ids are looked up under
            // rootLayout, so only views inside this fragment's content are found; inherited fields
            // are not covered.
            Field[] fields = this.getClass().getDeclaredFields();
            for(Field field:fields){
                if(field.isAnnotationPresent(ViewInject.class)){
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    int viewId = inject.viewId();
                    if(viewId > 0){
                        field.setAccessible(true);
                        field.set(this,rootLayout.findViewById(viewId));
                    }
                }
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加一个Fragment
     * @param fragmentContainer Fragment需要添加到的父容器的id
     * @param fragment 新增的Fragment对象
     * @param backStateName 放入返回栈的名字，如果名字为null或者为""，则不放入返回栈
     */
    protected void addFragment(int fragmentContainer, BaseFragment fragment, String backStateName){
        // The child fragment manager is used, so fragmentContainer must be a view inside this
        // fragment. A non-empty backStateName serves as both the fragment's tag and the back stack
        // entry name; without one, the replace is not added to the back stack.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(!TextUtils.isEmpty(backStateName)){
            fragmentTransaction.replace(fragmentContainer,fragment,backStateName);
            fragmentTransaction.addToBackStack(backStateName);
        }else{
            fragmentTransaction.replace(fragmentContainer,fragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * 利用id从根视图中寻找view
     * @param id 此view的id
     * @return 此view
     */
    protected final View findViewInRoot(int id){
        return rootLayout.findViewById(id);
    }

    /**
     * 利用tag寻找视图，注意此tag是你通过setTag()方法设置的tag<br/>
     *     例如：<br/>
     *         view.setTag("test")<br/>
     *         那么通过findViewByTag("test")仍可以找到此view
     * @param tag view的tag
     * @return 此view
     */
    protected final View findViewByTag(Object tag){
        // Matching compares tags with equals across rootLayout and all its descendants.
        return rootLayout.findViewWithTag(tag);
    }
}
