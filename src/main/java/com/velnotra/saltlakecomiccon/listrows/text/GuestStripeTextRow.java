package com.velnotra.saltlakecomiccon.listrows.text;

import com.kr4.kr4lib.listrows.TextRow;
import com.velnotra.saltlakecomiccon.R;

/**
 * A text row with the guests' colour stripe.
 */
public class GuestStripeTextRow extends TextRow {

    public GuestStripeTextRow(String title) {
        super(title, R.layout.listrow_guest_stripe_text_row);
    }
}
