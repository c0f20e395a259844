/*
 * A text row that always inflates the title-row layout and ignores any stored or set layoutID.
 */
package com.kr4.kr4lib.listrows;

import com.velnotra.saltlakecomiccon.R;

public class TitleRow extends TextRow {

    public TitleRow(String title) {
        super(title);
    }

    @Override
    public int getLayoutID() {
        return R.layout.listrow_title_row;
    }
}
