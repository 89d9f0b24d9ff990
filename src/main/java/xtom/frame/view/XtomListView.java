package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * A ListView that reports its size changes (the chat scrolls to its end when the keyboard opens)
 * and loads the pictures of its rows.
 */
public class XtomListView extends ListView {
	private XtomSizeChangedListener sizeChangedListener;
	private XtomImageWorker imageWorker;
	/** The newest task of each row ImageView. */
	private final Map<ImageView, XtomImageTask> tasks = new HashMap<ImageView, XtomImageTask>();

	public XtomListView(Context context) {
		super(context);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXtomSizeChangedListener(XtomSizeChangedListener listener) {
		this.sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null)
			sizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
	}

	/**
	 * Loads the picture of slot index in row position. When the row's view is recycled, a later
	 * task for the same ImageView replaces this one.
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null)
			imageWorker = new XtomImageWorker(getContext()) {
				@Override
				protected boolean isCurrent(XtomImageTask task) {
					return tasks.get(task.getImageView()) == task;
				}
			};
		tasks.put(task.getImageView(), task);
		imageWorker.loadImage(task);
	}

	public interface XtomSizeChangedListener {
		void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh);
	}
}
