package com.dalrozo.vj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrozo.vj.R;
import com.dalrozo.vj.utils.ResUtils;

/**
 * A ListView with pull-to-refresh in a header row and "load more" in a footer row. The header is
 * row 0, so adapter positions start at 1. Pulling the header down past its own height and letting
 * go calls OnRefreshListener.onRefresh until stopRefresh. Scrolling to the end (getMoreType 1, the
 * default) or tapping the footer (getMoreType 2) calls OnGetMoreListener.onLoadMore until
 * setFooterState reports the result. addPullHeaderByUser="true" leaves the pull header out.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnGetMoreListener {
        void onLoadMore();
    }

    /** Footer states: idle (more can be loaded), loading, failed, empty list. */
    public static final int FOOTER_IDLE = 1;
    public static final int FOOTER_FAILED = 2;
    public static final int FOOTER_LOADING = 3;
    /** Load state of setLoadState: the list has no data. */
    public static final int LOAD_EMPTY = 2;

    private static final int HEAD_DONE = 0;
    private static final int HEAD_PULL = 1;
    private static final int HEAD_RELEASE = 2;
    private static final int HEAD_REFRESHING = 3;

    /**
     * getMoreType 1 loads on reaching the end; any other value loads only on a footer tap.
     */
    private static final int GET_MORE_AUTO = 1;

    private OnRefreshListener onRefreshListener;
    private OnGetMoreListener onGetMoreListener;

    private int getMoreType = GET_MORE_AUTO;
    private boolean hasPullHeader = true;

    private View headView;
    private ImageView headArrow;
    private ProgressBar headProgress;
    private TextView headTitle;
    private int headHeight;
    private int headState = HEAD_DONE;
    /**
     * -1 means no pull is being tracked.
     */
    private float downY = -1;

    private View footView;
    private ProgressBar footProgress;
    private TextView footTitle;
    private int footerState = FOOTER_IDLE;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.vj_PullListView);
            getMoreType = a.getInt(R.styleable.vj_PullListView_getMoreType, GET_MORE_AUTO);
            // Inverted: true means the caller supplies its own header, so none is added here.
            hasPullHeader = !a.getBoolean(R.styleable.vj_PullListView_addPullHeaderByUser, false);
            a.recycle();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (hasPullHeader) {
            headView = inflater.inflate(ResUtils.getLayoutId(context, "vj_pull_list_view_head"), this, false);
            headArrow = (ImageView) headView.findViewById(ResUtils.getId(context, "iv_head_arrow"));
            headProgress = (ProgressBar) headView.findViewById(ResUtils.getId(context, "pb_head_refreshing"));
            headTitle = (TextView) headView.findViewById(ResUtils.getId(context, "tv_head_title"));
            // Measured now, before any layout and without limits, to learn the natural height used
            // for hiding and as the release threshold.
            headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headHeight = headView.getMeasuredHeight();
            // Not selectable; as row 0 it shifts adapter positions by one.
            addHeaderView(headView, null, false);
            showHeadState(HEAD_DONE);
        }
        footView = inflater.inflate(ResUtils.getLayoutId(context, "vj_pull_list_view_foot"), this, false);
        footProgress = (ProgressBar) footView.findViewById(ResUtils.getId(context, "pb_foot_refreshing"));
        footTitle = (TextView) footView.findViewById(ResUtils.getId(context, "tv_foot_title"));
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap loads from idle or retries after a failure; taps while loading are
                // ignored.
                if (footerState == FOOTER_IDLE || footerState == FOOTER_FAILED) {
                    loadMore();
                }
            }
        });
        // As the last row the footer sits at getCount() - 1, which the scroll check relies on.
        addFooterView(footView, null, false);
        setFooterState(FOOTER_IDLE);
        // This class does not override setOnScrollListener, so a caller's call to it replaces this
        // listener and turns off loading at the end.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnGetMoreListener(OnGetMoreListener listener) {
        this.onGetMoreListener = listener;
    }

    /**
     * Ends a refresh and folds the header away.
     */
    public void stopRefresh() {
        // Only resets the header; the refresh listener is not called.
        showHeadState(HEAD_DONE);
    }

    /**
     * 1: idle, more can be loaded; 2: the last load failed (a tap retries).
     */
    public void setFooterState(int state) {
        footerState = state;
        // Any state other than failed or loading shows the idle text.
        footProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        if (state == FOOTER_FAILED) {
            footTitle.setText("加载失败，点击重试");
        } else if (state == FOOTER_LOADING) {
            footTitle.setText("正在加载...");
        } else {
            footTitle.setText("加载更多");
        }
    }

    /**
     * 2: the list is empty; the footer says so.
     */
    public void setLoadState(int state) {
        if (state == LOAD_EMPTY) {
            // Stored as footerState so the scroll check, which needs idle, does not auto-load an
            // empty list.
            footerState = LOAD_EMPTY;
            footProgress.setVisibility(View.GONE);
            footTitle.setText("暂无数据");
        } else {
            setFooterState(FOOTER_IDLE);
        }
    }

    /**
     * The rows changed: the footer is ready to load more again.
     */
    public void onAdsUpdated() {
        // A load still under way keeps its spinner; the caller ends it through setFooterState.
        if (footerState != FOOTER_LOADING) {
            setFooterState(FOOTER_IDLE);
        }
    }

    private void loadMore() {
        if (onGetMoreListener != null && footerState != FOOTER_LOADING) {
            // Set before the listener runs, so a listener that answers at once with setFooterState
            // is not overwritten, and a second call is blocked meanwhile.
            setFooterState(FOOTER_LOADING);
            onGetMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only once scrolling stops with the footer row visible and the footer idle.
        if (scrollState == SCROLL_STATE_IDLE && getMoreType == GET_MORE_AUTO && footerState == FOOTER_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the list and the header stays open.
        if (hasPullHeader && headState != HEAD_REFRESHING) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only with the first row visible; otherwise tracking waits.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts tracking mid-gesture once the list has scrolled back to its top.
                if (downY < 0 && getFirstVisiblePosition() == 0) {
                    downY = ev.getY();
                }
                if (downY >= 0) {
                    // Half the finger distance. Example: a 200 px drag gives pull 100; with
                    // headHeight 80 the top padding is 20 and the state is release.
                    int pull = (int) ((ev.getY() - downY) / 2);
                    if (pull > 0) {
                        headView.setPadding(0, pull - headHeight, 0, 0);
                        showHeadState(pull >= headHeight ? HEAD_RELEASE : HEAD_PULL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go past the threshold refreshes; short of it the header folds away.
                if (headState == HEAD_RELEASE) {
                    showHeadState(HEAD_REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (headState == HEAD_PULL) {
                    showHeadState(HEAD_DONE);
                }
                downY = -1;
                break;
            default:
                break;
            }
        }
        // Always passed on, so the list still scrolls while the header is pulled.
        return super.onTouchEvent(ev);
    }

    private void showHeadState(int state) {
        // Without a header (addPullHeaderByUser), headState stays done.
        if (headView == null) {
            return;
        }
        headState = state;
        switch (state) {
        case HEAD_PULL:
            headArrow.setVisibility(View.VISIBLE);
            headProgress.setVisibility(View.GONE);
            headTitle.setText("下拉刷新");
            break;
        case HEAD_RELEASE:
            headArrow.setVisibility(View.VISIBLE);
            headProgress.setVisibility(View.GONE);
            headTitle.setText("松开刷新");
            break;
        case HEAD_REFRESHING:
            // Padding 0 shows the header at full height while the refresh runs.
            headView.setPadding(0, 0, 0, 0);
            headArrow.setVisibility(View.GONE);
            headProgress.setVisibility(View.VISIBLE);
            headTitle.setText("正在刷新...");
            break;
        default:
            // A top padding of -headHeight hides the header above the first row.
            headView.setPadding(0, -headHeight, 0, 0);
            headArrow.setVisibility(View.VISIBLE);
            headProgress.setVisibility(View.GONE);
            headTitle.setText("下拉刷新");
            break;
        }
    }
}
