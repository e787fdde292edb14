package com.tormedex.framelibrary;

import com.tormedex.ezuotang.R;

/**
 * The framework's layout and view ids; its layouts live in the app's res folder.
 */
public final class FrameResources {

    public static final class layout {
        public static final int activity_frame_base = R.layout.activity_frame_base;
        public static final int activity_frame_drawer = R.layout.activity_frame_drawer;
        public static final int frame_fragment_layout = R.layout.frame_fragment_layout;
    }

    public static final class id {
        public static final int rl_base_title = R.id.rl_base_title;
        public static final int item_title_left = R.id.item_title_left;
        public static final int item_title_mid = R.id.item_title_mid;
        public static final int item_title_right = R.id.item_title_right;
        public static final int iv_title_left_icon = R.id.iv_title_left_icon;
        public static final int iv_title_mid_icon = R.id.iv_title_mid_icon;
        public static final int tv_title_mid = R.id.tv_title_mid;
        public static final int iv_title_right_icon = R.id.iv_title_right_icon;
        public static final int tv_title_right_text = R.id.tv_title_right_text;
        public static final int rootlayout_baseactivity = R.id.rootlayout_baseactivity;
        public static final int rootlayout_basefragment = R.id.rootlayout_basefragment;
        public static final int main_content = R.id.main_content;
        public static final int left_content = R.id.left_content;
        public static final int drawer_layout = R.id.drawer_layout;
    }
}
