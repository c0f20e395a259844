package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a ListRowAdapter: builds (or reuses) its own view.
 */
public interface ListRow {

    View getView(Activity a, int position, View convertView, ViewGroup parent);

    String getSortName();
}
