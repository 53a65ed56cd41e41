package cn.edu.pellazo.lcell.listenlessionsmaster.view;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * The expandable list of course records that MainExpandableListAdapter opens and closes group by
 * group; its callers use only what ExpandableListView does.
 */
public class PullableExpandableListView extends ExpandableListView {

    public PullableExpandableListView(Context context) {
        super(context);
    }
}
