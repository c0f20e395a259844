/*
 * Renders one line of text as a list row. getView inflates the layout returned by getLayoutID,
 * caches the text view in a ViewHolder kept as the view's tag, and sets the title on every call.
 * getSortName returns the same title for ordering.
 */
package com.kr4.kr4lib.listrows;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

public class TextRow implements ListRow {

    /* For TextView layout */
    public int layoutID;
    protected String title;

    public TextRow(String title) {
        this.title = title;
        this.layoutID = R.layout.listrow_text_row;
    }

    public TextRow(String title, int layoutID) {
        this.title = title;
        this.layoutID = layoutID;
    }

    @Override
    public View getView(Activity a, int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder viewHolder;
        // A recycled view that carries some other tag is inflated afresh, so the cast two steps on
        // cannot fail.
        if (vi == null || !(vi.getTag() instanceof ViewHolder)) {
            // The layout comes from getLayoutID() rather than the field, so subclasses that
            // override it change what is inflated; any layout used must contain textRowText.
            vi = a.getLayoutInflater().inflate(getLayoutID(), null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) vi.findViewById(R.id.textRowText);
            vi.setTag(viewHolder);
        }
        viewHolder = (ViewHolder)vi.getTag();

        viewHolder.titleText.setText(this.title);

        return vi;
    }

    public int getLayoutID() {
        return this.layoutID;
    }

    public void setLayoutID(int newLayoutID) {
        this.layoutID = newLayoutID;
    }

    @Override
    public String getSortName() {
        return title;
    }
    
    final class ViewHolder {
    	TextView titleText;
    }
}
