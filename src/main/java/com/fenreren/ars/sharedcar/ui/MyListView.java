/*
 * A ListView whose touch handling drives a small state machine over the header height, and whose
 * scroll listener drives paging through the footer. The caller must finish both flows: after
 * onRefresh it calls onRefreshComplete, and after onFootRefresh it calls onFootRefreshComplete.
 * Until then the list stays busy, and further pulls or pages are blocked. setCount must be given
 * the server total before paging can start, because count starts at 0.
 */
package com.fenreren.ars.sharedcar.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 在顶部往下拉过头部高度后松开，调用OnRefreshListener；滚动停下时最后一行可见、
 * 已有行数少于setCount给的总数，调用OnFootRefreshListener加载下一页（每页10条）。
 * 头部和底部在构造时加入，之后可以多次setAdapter。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnFootRefreshListener {
		void onFootRefresh(int pageNo);
	}

	// 每页条数，与调用方的pageLimiteStr一致
	private static final int PAGE_SIZE = 10;

	/**
	 * PULL and RELEASE exist only while a finger is down; REFRESHING lasts until
	 * onRefreshComplete.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private TextView headView;
	private TextView footView;
	/**
	 * 50dp in pixels, used both as the pull threshold and as the footer height. At density 2.0 it
	 * is 100px.
	 */
	private int headHeight;
	private int state = STATE_DONE;
	/**
	 * True while the current gesture started at, or has since reached, the top of the list; only
	 * then do moves resize the header.
	 */
	private boolean tracking;
	private float startY;

	/**
	 * Stops the same page from being requested twice before onFootRefreshComplete.
	 */
	private boolean footLoading;
	/**
	 * Total number of rows on the server. It stays 0 until setCount is called, which keeps paging
	 * off.
	 */
	private int count;

	private OnRefreshListener refreshListener;
	private OnFootRefreshListener footRefreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headHeight = (int) (50 * density);

		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setText("下拉刷新");
		headView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// ListView把行高0当成自然高度来量，所以头部放进容器里，容器里的高度0才藏得住
		LinearLayout head = new LinearLayout(context);
		head.addView(headView);
		// Added as not selectable, so tapping the header never fires an item click.
		addHeaderView(head, null, false);

		footView = new TextView(context);
		footView.setGravity(Gravity.CENTER);
		footView.setHeight(headHeight);
		addFooterView(footView, null, false);
		// With no adapter and count 0, the footer first shows the no-more text.
		updateFoot();

		// The list listens to its own scrolling, so a caller's setOnScrollListener would replace
		// the paging trigger.
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonFootRefreshListener(OnFootRefreshListener listener) {
		footRefreshListener = listener;
	}

	/**
	 * 总条数，用来判断还有没有下一页
	 */
	public void setCount(int total) {
		count = total;
		// Whether more rows remain depends on count, so the footer text is updated at once.
		updateFoot();
	}

	public void onRefreshComplete() {
		state = STATE_DONE;
		// Collapses the header. Until this runs, state stays REFRESHING, which blocks both pulls
		// and paging.
		setHeadHeight(0);
		headView.setText("下拉刷新");
	}

	public void onFootRefreshComplete() {
		footLoading = false;
		updateFoot();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts with row 0 in view may pull; otherwise tracking can still
			// begin later in ACTION_MOVE.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只在列表停在顶部时下拉
			if (getFirstVisiblePosition() != 0) {
				tracking = false;
			} else if (!tracking) {
				tracking = true;
				// When the top is reached mid-gesture, the start point is reset there, so the pull
				// is measured from that point and the header does not jump.
				startY = ev.getY();
			}
			if (tracking && state != STATE_REFRESHING) {
				// 拉动距离减半，拉起来有阻力
				int pull = (int) Math.max(0, (ev.getY() - startY) / 2);
				// At 100px headHeight, a 200px drag halves to 100, which stays PULL; a 202px drag
				// gives 101, which is RELEASE.
				state = pull > headHeight ? STATE_RELEASE : STATE_PULL;
				headView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
				setHeadHeight(pull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Only a real lift starts a refresh; a cancelled gesture past the threshold just
			// collapses the header.
			if (state == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				state = STATE_REFRESHING;
				headView.setText("正在刷新...");
				setHeadHeight(headHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != STATE_REFRESHING) {
				state = STATE_DONE;
				setHeadHeight(0);
			}
			break;
		}
		// Every event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动（或拖动）停下时，最后一行（底部）可见就加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
				&& !footLoading && state != STATE_REFRESHING && rows() < count
				&& footRefreshListener != null) {
			footLoading = true;
			updateFoot();
			footRefreshListener.onFootRefresh(rows() / PAGE_SIZE + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 列表里的数据行数，不含头部和底部
	 */
	private int rows() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		// getAdapter returns the wrapper that also counts the header and footer, so with 10 data
		// rows this gives 12 - 1 - 1 = 10.
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void updateFoot() {
		// Shows the loading text whenever rows remain, not only during a fetch.
		footView.setText(footLoading || rows() < count ? "加载中..." : "没有更多了");
	}

	private void setHeadHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headView.getLayoutParams();
		lp.height = height;
		headView.setLayoutParams(lp);
	}
}
