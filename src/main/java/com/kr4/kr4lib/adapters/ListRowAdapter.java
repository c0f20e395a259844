/*
 * Feeds a ListView from a list of ListRow objects, and each row builds its own view. View types
 * are assigned per row class the first time a class is seen, so the ListView reuses a convertView
 * only for rows of the same class. setRows swaps in a new list and redraws.
 */
package com.kr4.kr4lib.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kr4.kr4lib.listrows.ListRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of mixed ListRows; each row draws itself.
 */
public class ListRowAdapter extends BaseAdapter {

    /* Rows of different classes inflate different layouts, so each class gets its own view type */
    private static final int MAX_ROW_TYPES = 10;

    private Activity activity;
    private List<ListRow> rows = new ArrayList<ListRow>();
    /**
     * Classes seen so far, in order of first appearance. An entry's index is its view type, and
     * the list is never cleared.
     */
    private List<Class> rowTypes = new ArrayList<Class>();

    public ListRowAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRows(List<ListRow> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    public List<ListRow> getRows() {
        return rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ListRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_ROW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        Class type = rows.get(position).getClass();
        if (!rowTypes.contains(type)) {
            rowTypes.add(type);
        }
        // The modulo keeps every type below the count getViewTypeCount reports. For example, the
        // eleventh distinct class sits at index 10 and gets 10 % 10 = 0.
        return rowTypes.indexOf(type) % MAX_ROW_TYPES;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position).getView(activity, position, convertView, parent);
    }
}
