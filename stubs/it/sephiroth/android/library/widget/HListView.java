/*
 * Stand-in for it.sephiroth's HListView (a horizontal ListView, not served by the registries):
 * a horizontal row of the views its adapter makes, rebuilt whenever the adapter's data change.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private boolean headerDividersEnabled;
    private boolean footerDividersEnabled;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** This list has no header views; the flag is kept as the real list keeps it. */
    public void setHeaderDividersEnabled(boolean enabled) {
        headerDividersEnabled = enabled;
    }

    /** This list has no footer views; the flag is kept as the real list keeps it. */
    public void setFooterDividersEnabled(boolean enabled) {
        footerDividersEnabled = enabled;
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }
}
