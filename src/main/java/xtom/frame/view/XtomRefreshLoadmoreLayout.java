/*
 * Frame layout that wraps one scrolling child and adds header and footer indicator text views the
 * first time each is shown. onInterceptTouchEvent decides whether a vertical pull may begin;
 * onTouchEvent then follows the pull, moves the child by half the distance and switches the
 * indicator text at the threshold. A load-more also starts from the child's scroll listener when
 * the child newly reaches its end. The refreshing and loadingmore flags block any new start until
 * the matching stop clears them.
 */
package xtom.frame.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrolling child (a list) and adds pull to refresh and load more to it. Pulling the
 * child down past its top and letting go starts a refresh; pulling it up past its end, or
 * scrolling it to its end, starts a load-more. Each start calls the OnStartListener; the screen
 * ends the state with refreshSuccess/refreshFailed or loadmoreSuccess/loadmoreFailed when its
 * data has come back. Only one of the two runs at a time.
 */
public class XtomRefreshLoadmoreLayout extends FrameLayout {
	private OnStartListener onStartListener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private boolean refreshing;
	private boolean loadingmore;

	private View content;
	private TextView header;
	private TextView footer;
	/** Whether the child was at its end at the last scroll, so that reaching it starts a load-more. */
	private boolean wasAtEnd = true;

	private int touchSlop;
	private int threshold;
	private float downY;
	/** The pull under way: 1 down (refresh), -1 up (load more), 0 none. */
	private int pull;

	public XtomRefreshLoadmoreLayout(Context context) {
		super(context);
		init(context);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold is 60 dp in pixels: 180 px at a density of 3.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = indicator(context, Gravity.TOP);
		footer = indicator(context, Gravity.BOTTOM);
	}

	private TextView indicator(Context context, int gravity) {
		TextView view = new TextView(context);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
		view.setGravity(Gravity.CENTER);
		// The padding is a fifth of the threshold, 12 dp on each side.
		int padding = threshold / 5;
		view.setPadding(padding, padding, padding, padding);
		view.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		view.setTextColor(Color.rgb(0x55, 0x55, 0x55));
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Only the first child other than the indicators becomes the content; later children are
		// not tracked.
		if (content == null && child != header && child != footer) {
			content = child;
			child.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
					// If canScrollVertically(1) is false, the child cannot scroll any further
					// down.
					boolean atEnd = !v.canScrollVertically(1);
					// Only the move into the end starts a load-more, so further scrolling at the
					// end does not start another. Because wasAtEnd starts true, a list that is
					// already at its end needs a scroll away first.
					if (atEnd && !wasAtEnd && canStart(loadmoreable))
						startLoadmore();
					wasAtEnd = atEnd;
				}
			});
		}
	}

	private boolean canStart(boolean able) {
		// With no listener nothing starts, so startRefresh and startLoadmore always have a
		// listener to call.
		return able && !refreshing && !loadingmore && onStartListener != null;
	}

	private void show(TextView indicator, String text) {
		if (indicator.getParent() == null)
			addView(indicator);
		indicator.setText(text);
		indicator.setVisibility(View.VISIBLE);
		// Brought to the front so the content, added earlier, does not cover the indicator.
		indicator.bringToFront();
	}

	private void startRefresh() {
		refreshing = true;
		show(header, "正在刷新...");
		onStartListener.onStartRefresh(this);
	}

	private void startLoadmore() {
		loadingmore = true;
		show(footer, "正在加载...");
		onStartListener.onStartLoadmore(this);
	}

	/** The direction a pull of dy pixels may take now, or 0. */
	private int direction(float dy) {
		if (content == null)
			return 0;
		// The finger has moved down by more than the touch slop and the child is already at its
		// top; the up case mirrors this at the child's end.
		if (dy > touchSlop && canStart(refreshable) && !content.canScrollVertically(-1))
			return 1;
		if (dy < -touchSlop && canStart(loadmoreable) && !content.canScrollVertically(1))
			return -1;
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			pull = direction(ev.getY() - downY);
			if (pull != 0)
				downY = ev.getY();
			// Returning true takes the rest of the gesture away from the child.
			return pull != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// When the layout gets the touch directly, the direction is decided here on the first
			// move that qualifies.
			if (pull == 0)
				pull = direction(dy);
			if (pull != 0) {
				// pull * dy is the distance along the pull's direction; moving back past the start
				// clamps it to 0.
				float distance = Math.max(0, pull * dy);
				// The content follows at half the finger's distance: a 120 px pull down moves it
				// 60 px.
				content.setTranslationY(pull * distance / 2);
				boolean ready = distance >= threshold;
				if (pull == 1)
					show(header, ready ? "松开刷新" : "下拉刷新");
				else
					show(footer, ready ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pull != 0) {
				content.setTranslationY(0);
				// A cancel never starts anything. With a 180 px threshold, lifting after 200 px
				// starts the action, while lifting after 150 px only hides the indicator.
				boolean ready = ev.getActionMasked() == MotionEvent.ACTION_UP && pull * dy >= threshold;
				if (ready && pull == 1)
					startRefresh();
				else if (ready)
					startLoadmore();
				else
					(pull == 1 ? header : footer).setVisibility(View.GONE);
				pull = 0;
			}
			return true;
		}
		// Other actions, such as a second pointer, go to FrameLayout.
		return super.onTouchEvent(ev);
	}

	public void setOnStartListener(OnStartListener onStartListener) {
		this.onStartListener = onStartListener;
	}

	public OnStartListener getOnStartListener() {
		return onStartListener;
	}

	/** Whether pulling down starts a refresh. */
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/** Whether reaching the end starts a load-more (off when the last page has come). */
	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	/**
	 * Success and failure both only clear the flag and hide the header; the outcome makes no
	 * difference to the layout.
	 */
	public void refreshSuccess() {
		stopRefresh();
	}

	public void refreshFailed() {
		stopRefresh();
	}

	/** Ends a refresh without a result of its own (the chat's older-messages page). */
	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void loadmoreSuccess() {
		stopLoadmore();
	}

	public void loadmoreFailed() {
		stopLoadmore();
	}

	private void stopLoadmore() {
		loadingmore = false;
		footer.setVisibility(View.GONE);
	}

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}
}
