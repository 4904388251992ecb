// Stand-in for the FlycoBanner library (com.flyco.banner), written from this app's calls only.
// A RelativeLayout holding a ViewPager that pages item views made by the subclass, advances them
// on a timer after startScroll() and reports taps on an item through OnItemClickL.
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner base: E is the data item type, T the concrete banner (returned by the chained setters).
 * Each page view is made by {@link #onCreateItemView(int)} and tagged with its position.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    /** Time between two automatic page changes, in milliseconds. */
    public static final long SCROLL_PERIOD = 5000;

    protected List<E> mDatas = new ArrayList<E>();
    private final ViewPager mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Class<?> mSelectAnimClass;
    private OnItemClickL mOnItemClickL;
    private boolean mScrolling;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = mDatas.size();
            if (count > 1) {
                int next = (mViewPager.getCurrentItem() + 1) % count;
                // Jumps without sliding, so the shown page always matches getCurrentItem().
                mViewPager.setCurrentItem(next, false);
            }
            mHandler.postDelayed(this, SCROLL_PERIOD);
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view shown for the item at position. */
    public abstract View onCreateItemView(int position);

    /** Keeps the select animation class (the stand-in plays no animation). */
    @SuppressWarnings("unchecked")
    public T setSelectAnimClass(Class<?> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return (T) this;
    }

    /** Replaces the items and rebuilds the pages, starting again at the first one. */
    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = list == null ? new ArrayList<E>() : list;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View item = onCreateItemView(position);
                item.setTag(position);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickL != null) {
                            mOnItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return (T) this;
    }

    /** Starts (or restarts) moving to the next page every SCROLL_PERIOD ms, wrapping around. */
    public void startScroll() {
        mScrolling = true;
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, SCROLL_PERIOD);
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScrolling) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop paging while off screen; onAttachedToWindow resumes it.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }
}
