/*
 * Shows four full-screen images in a ViewPager and opens the login screen when the last one is
 * tapped. The four ImageViews are built once in initData and kept in pageViews. The adapter adds
 * and removes these same instances as the pager scrolls, so each page keeps its image between
 * visits.
 */
package com.tormedex.ezuotang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormedex.ezuotang.R;
import com.tormedex.framelibrary.annotation.ViewInject;
import com.tormedex.framelibrary.base.SimpleActivity;

public class FlashActivity extends SimpleActivity {
    @ViewInject(viewId = R.id.vp_flash)
    private ViewPager viewPager;
    /**
     * Fixed at four entries; getCount reads its length, so the loop bound and the switch cases
     * must match it.
     */
    private ImageView[] pageViews = new ImageView[4];

    @Override
    protected void initData(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_flash);
        setFullScreen();
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(this);
            int resId = 0;
            // Index 0 to 3 maps to flash1 to flash4 in order; the loop bound keeps resId from
            // staying 0.
            switch (i) {
                case 0:
                    resId = R.drawable.flash1;
                    break;
                case 1:
                    resId = R.drawable.flash2;
                    break;
                case 2:
                    resId = R.drawable.flash3;
                    break;
                case 3:
                    resId = R.drawable.flash4;
                    break;
            }
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageViews[i] = imageView;
            // Only the last page gets a click handler; it finishes this activity after starting
            // login, so back does not return to the intro.
            if (i == 3) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                        finish();
                    }
                });
            }
        }
        FlashPagerAdapter flashAdapter = new FlashPagerAdapter();
        viewPager.setAdapter(flashAdapter);
    }


    /**
     * Clears the view's drawable before recycling its bitmap, so the view never draws a recycled
     * bitmap; non-bitmap drawables and already-recycled bitmaps are left untouched.
     */
    public void recycleImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable d = imageView.getDrawable();
        if (d != null) {
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap b = bd.getBitmap();
                imageView.setImageDrawable(null);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        try {
            for (int i = 0; i < pageViews.length; i++) {
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    private class FlashPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity.
            container.addView(pageViews[position]);
            return pageViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
