/*
 * Turns vertical drags on the wrapped list into pull-to-refresh gestures. onInterceptTouchEvent
 * watches drags that reach the list and takes over the gesture once startPull accepts it.
 * onTouchEvent then moves the header margin by half the finger travel, and release either fires a
 * listener or springs back. mPullState is set by startPull and cleared on down and on release, and
 * it decides which end moves. The two refreshing flags block new pulls until the owner calls the
 * matching onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.selnoza.vr800.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around one ListView/GridView declared in XML. A header (state line and
 * last-updated text) sits above the top behind a negative top margin and a footer sits below the
 * list. Pulling down at the top of the list reveals the header and, when released past its
 * height, calls {@link OnHeaderRefreshListener}; pulling up at the bottom does the same for the
 * footer and {@link OnFooterRefreshListener}. Both are moved by changing the header's top margin.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Which end the current gesture is pulling; PULL_NONE means no pull has started in this
     * gesture.
     */
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private LinearLayout mHeaderView;
    private TextView mHeaderStateText;
    private TextView mHeaderUpdateText;
    private TextView mFooterView;
    private AdapterView<?> mAdapterView;
    private int mHeaderHeight;
    private int mFooterHeight;
    private final int mTouchSlop;

    private float mDownY;
    private float mLastY;
    private int mPullState = PULL_NONE;
    /**
     * Set when a release starts a refresh and cleared only by the complete methods. While either
     * flag is true, startPull refuses every drag, so a listener that never calls them leaves the
     * view locked.
     */
    private boolean mHeaderRefreshing;
    private boolean mFooterRefreshing;
    private boolean mFootRefreshEnable = true;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    /**
     * Passed back unchanged to the listeners, so one handler can tell its callers apart.
     */
    private String mHeaderType;
    private String mFooterType;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px, rounded to the nearest pixel: at density 2 the header is (int) 120.5
        // = 120 px and the footer 100 px.
        mHeaderHeight = (int) (60 * density + 0.5f);
        mFooterHeight = (int) (50 * density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If more than one child is an AdapterView, the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
                // The list fills this view so the footer starts just below the visible area.
                LayoutParams lp = (LayoutParams) mAdapterView.getLayoutParams();
                lp.height = LayoutParams.MATCH_PARENT;
                lp.weight = 0;
            }
        }
        if (mAdapterView == null) {
            // Thrown at inflation, so a layout without a list fails at once.
            throw new IllegalStateException("PullToRefreshView needs a ListView or GridView child");
        }
        mHeaderView = new LinearLayout(getContext());
        mHeaderView.setOrientation(VERTICAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderStateText = new TextView(getContext());
        mHeaderStateText.setText("下拉刷新");
        mHeaderUpdateText = new TextView(getContext());
        mHeaderView.addView(mHeaderStateText);
        mHeaderView.addView(mHeaderUpdateText);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A negative margin equal to the header's height places it just above the top edge,
        // hidden. This margin is the only value moved during pulls.
        headerParams.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, headerParams);

        mFooterView = new TextView(getContext());
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("上拉加载更多");
        // Added after the list, which already fills the view, so the footer lies below it and
        // stays hidden until the margin moves up.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture clears the pull state and records the start point used for the
                // slop checks.
                mDownY = e.getY();
                mLastY = mDownY;
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPull(e.getY() - mDownY)) {
                    // Taking the gesture here cancels the list's touch and sends the rest to
                    // onTouchEvent, with mLastY still at the down point.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getY();
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch (e.g. an empty list): keep the gesture here.
                mDownY = y;
                mLastY = y;
                mPullState = PULL_NONE;
                // Returning true on down makes the rest of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Drags that never pass the slop, or that go in a direction the list does not
                // allow, are swallowed without moving anything.
                if (mPullState == PULL_NONE && !startPull(y - mDownY)) {
                    return true;
                }
                // Views move by half the finger travel. The first move after interception measures
                // from the down point: with a 120 px header, a 240 px drag down takes the margin
                // from -120 to 0.
                moveHeader((y - mLastY) / 2);
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel counts as a release short of the threshold, so a pulled view always
                // springs back.
                release(e.getAction() == MotionEvent.ACTION_UP);
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    /** Starts a pull when the drag passed the touch slop in a direction the list allows. */
    private boolean startPull(float deltaY) {
        // A drag must move more than the slop, in pixels, before it counts, and no refresh may be
        // running.
        if (mHeaderRefreshing || mFooterRefreshing || Math.abs(deltaY) <= mTouchSlop) {
            return false;
        }
        if (deltaY > 0 && isListAtTop()) {
            mPullState = PULL_DOWN;
        } else if (deltaY < 0 && mFootRefreshEnable && isListAtBottom()) {
            mPullState = PULL_UP;
        } else {
            return false;
        }
        return true;
    }

    private boolean isListAtTop() {
        View first = mAdapterView.getChildAt(0);
        // An empty list counts as being at the top. Otherwise the first item must be position 0
        // and must not be scrolled above the padding.
        return first == null || (mAdapterView.getFirstVisiblePosition() == 0
                && first.getTop() >= mAdapterView.getPaddingTop());
    }

    private boolean isListAtBottom() {
        int count = mAdapterView.getChildCount();
        // An empty list also counts as being at the bottom, so pull-up works on an empty grid
        // while footer refresh is enabled.
        if (count == 0) {
            return true;
        }
        View last = mAdapterView.getChildAt(count - 1);
        // The last adapter item must be visible, with its bottom inside the list.
        return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && last.getBottom() <= mAdapterView.getHeight();
    }

    /** Moves header, list and footer together by changing the header's top margin. */
    private void moveHeader(float delta) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        int top = (int) (lp.topMargin + delta);
        if (mPullState == PULL_DOWN) {
            // Pull-down never lets the margin drop below the hidden position. Margin 0 means the
            // whole header shows, which is the release threshold.
            top = Math.max(top, -mHeaderHeight);
            mHeaderStateText.setText(top >= 0 ? "松开刷新" : "下拉刷新");
        } else if (mPullState == PULL_UP) {
            // Pull-up only moves the margin up. The footer is fully shown at -120-100 = -220 px,
            // which takes 200 px of finger travel.
            top = Math.min(top, -mHeaderHeight);
            mFooterView.setText(top <= -mHeaderHeight - mFooterHeight ? "松开加载" : "上拉加载更多");
        }
        setHeaderTopMargin(top);
    }

    private void release(boolean up) {
        int top = ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
        // The state is read and cleared first, so the next gesture starts from PULL_NONE whichever
        // branch runs.
        int state = mPullState;
        mPullState = PULL_NONE;
        // Releasing past the threshold pins the header fully open at margin 0 while the listener
        // works.
        if (up && state == PULL_DOWN && top >= 0) {
            mHeaderRefreshing = true;
            mHeaderStateText.setText("正在刷新...");
            setHeaderTopMargin(0);
            if (mOnHeaderRefreshListener != null) {
                mOnHeaderRefreshListener.onHeaderRefresh(this, mHeaderType);
            }
        } else if (up && state == PULL_UP && top <= -mHeaderHeight - mFooterHeight) {
            mFooterRefreshing = true;
            mFooterView.setText("正在加载...");
            // Pins the footer fully in view, with the list shifted up by the footer's height.
            setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
            if (mOnFooterRefreshListener != null) {
                mOnFooterRefreshListener.onFooterRefresh(this, mFooterType);
            }
        } else if (state != PULL_NONE) {
            // A pull that fell short of its threshold springs back; a gesture that never became a
            // pull changes nothing.
            resetHeader();
        }
    }

    private void setHeaderTopMargin(int top) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = top;
        // Setting the params again requests a new layout, so the margin change shows.
        mHeaderView.setLayoutParams(lp);
    }

    private void resetHeader() {
        mHeaderStateText.setText("下拉刷新");
        mFooterView.setText("上拉加载更多");
        setHeaderTopMargin(-mHeaderHeight);
    }

    /** Ends a header refresh: shows the given last-updated text and hides the header. */
    public void onHeaderRefreshComplete(String lastUpdated) {
        setLastUpdated(lastUpdated);
        // The text is set first, so it is already in place when the header next appears.
        onHeaderRefreshComplete();
    }

    /** Ends a header refresh that brought nothing new: the last-updated text stays. */
    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        resetHeader();
    }

    /** Ends a footer refresh and hides the footer. */
    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        // Both complete methods share resetHeader, which restores both labels and the hidden
        // margin.
        resetHeader();
    }

    public void setLastUpdated(String lastUpdated) {
        mHeaderUpdateText.setText(lastUpdated);
    }

    public void setFootRefreshEnable(boolean enable) {
        // With this false, startPull never begins a pull-up; pull-down is unaffected.
        mFootRefreshEnable = enable;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener, String type) {
        mOnHeaderRefreshListener = listener;
        mHeaderType = type;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener, String type) {
        mOnFooterRefreshListener = listener;
        mFooterType = type;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view, String type);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view, String type);
    }
}
