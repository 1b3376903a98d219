/*
 * Shows two fragments in a ViewPager under two tab labels, with a cursor image that slides beneath
 * the selected label. A tap on a label first animates the cursor, then switches the page when the
 * animation ends. A swipe goes through onPageSelected, which recolours the labels and animates the
 * cursor. lastPosition and currentPosition, shared by both paths, hold the cursor's tab index
 * before and after each move. The animations turn them into pixel offsets in steps of half the
 * screen width.
 */
package com.pelvano.weipillow.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.weipillow.R;
import com.pelvano.weipillow.fragment.BaseSleepRecordFragment;
import com.pelvano.weipillow.fragment.MyHabitFragment;
import com.pelvano.weipillow.fragment.NetFriendHabitFragment;

import java.util.ArrayList;
import java.util.List;

public class SleepAmuseActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    
    private ImageView ivCursor;
    private NetFriendHabitFragment netFriendHabitFragment;
    private MyHabitFragment myHabitFragment;
    private TextView tvNetFriend;
    private TextView tvMine;
    private int screenWidth;
    private ViewPager mViewPager;
    /**
     * Holds the two fragments; its size gives the pager its page count.
     */
    private List<BaseSleepRecordFragment> fragmentList;
    /**
     * Width in pixels of the cursor image, read from the decoded drawable bitmap.
     */
    private int cursorWidth;
    /**
     * Tab index where the cursor last ended, 0 or 1; each animation starts from it and then
     * updates it.
     */
    private int lastPosition;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_amuse);
        fragmentList = new ArrayList<BaseSleepRecordFragment>();
        netFriendHabitFragment = new NetFriendHabitFragment();
        myHabitFragment = new MyHabitFragment();
        fragmentList.add(netFriendHabitFragment);
        fragmentList.add(myHabitFragment);
        // The fragments are created before initView because the pager adapter set there counts
        // fragmentList.
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void initView(){
        ivCursor = (ImageView) findViewById(R.id.iv_cursor);
        Bitmap bmpCursor = BitmapFactory.decodeResource(getResources(),
                R.drawable.top_indicator);
        cursorWidth = bmpCursor.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Centres the cursor inside the first half of the screen; a 1080 px screen and a 200 px
        // cursor give (540 - 200) / 2 = 170 px.
        int offset = (screenWidth/2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        lastPosition = 0;
        matrix.postTranslate(offset, 0);
        // This offset sits in the image matrix while the animations move the whole view, so the
        // two shifts add up.
        ivCursor.setImageMatrix(matrix);
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        TextView tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
        tvTitleBar.setText("我的娱乐习惯");
        tvNetFriend = (TextView) findViewById(R.id.tv_top_news);
        tvNetFriend.setOnClickListener(this);
        tvMine = (TextView) findViewById(R.id.tv_see_world);
        tvMine.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_top_news); 
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_top_news:
            currentPosition = 0;
            // Moves from the last tab's x to tab 0's; coming from tab 1 on a 1080 px screen this
            // is 540 to 0.
            TranslateAnimation animation = new TranslateAnimation(lastPosition*screenWidth/2, currentPosition*screenWidth/2, 0, 0); 
            animation.setDuration(300);
            // Fill-after keeps the view at the end offset instead of snapping back.
            animation.setFillAfter(true);
            ivCursor.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                    // The page switch waits for the slide to end. If the page changes,
                    // onPageSelected then sets the colours and runs a second animation whose start
                    // and end already match, so the cursor does not move again.
                    mViewPager.setCurrentItem(0);
                }
            });
            lastPosition = currentPosition;
            break;

        case R.id.tv_see_world:
            // Same as the first tab for tab 1: coming from tab 0 the cursor slides from 0 to 540
            // on a 1080 px screen.
            currentPosition = 1;
            TranslateAnimation animation2 = new TranslateAnimation(lastPosition*screenWidth/2, currentPosition*screenWidth/2, 0, 0); 
            animation2.setDuration(300);
            animation2.setFillAfter(true);
            ivCursor.startAnimation(animation2);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                    mViewPager.setCurrentItem(1);
                }
            });
            lastPosition = currentPosition;
            break;
        case R.id.iv_title_back:
            finish();
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // The selected label turns black and the other grey; the cursor slides from lastPosition,
        // which after a tab tap already equals the new position.
        switch (position) {
        case 0:
            tvNetFriend.setTextColor(Color.parseColor("#000000"));
            tvMine.setTextColor(Color.parseColor("#666666"));
            currentPosition = 0;
            TranslateAnimation animation = new TranslateAnimation(lastPosition*screenWidth/2, currentPosition*screenWidth/2, 0, 0); 
            animation.setDuration(300);
            animation.setFillAfter(true);
            ivCursor.startAnimation(animation);
            lastPosition = currentPosition;
            break;
            
        case 1:
            tvNetFriend.setTextColor(Color.parseColor("#666666"));
            tvMine.setTextColor(Color.parseColor("#000000"));
            currentPosition = 1;
            TranslateAnimation animation2 = new TranslateAnimation(lastPosition*screenWidth/2, currentPosition*screenWidth/2, 0, 0); 
            animation2.setDuration(300);
            animation2.setFillAfter(true);
            ivCursor.startAnimation(animation2);
            lastPosition = currentPosition;
            break;
        }
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks for an item only when its FragmentManager holds none for that
            // position. The fields are filled in onCreate, so the null checks create a fragment
            // only if one is missing. Any position other than 0 or 1 returns null.
            BaseSleepRecordFragment fragment = null;
            switch (position) {
            case 0:
                if (null == netFriendHabitFragment) {
                    netFriendHabitFragment = new NetFriendHabitFragment();
                }
                fragment = netFriendHabitFragment;
                break;
            case 1:
                if (null == myHabitFragment) {
                    myHabitFragment = new MyHabitFragment();
                }
                fragment = myHabitFragment;
                break;
            }
            return fragment;
        }
    }
}
