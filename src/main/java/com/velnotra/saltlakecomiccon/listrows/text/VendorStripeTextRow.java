package com.velnotra.saltlakecomiccon.listrows.text;

import com.kr4.kr4lib.listrows.TextRow;
import com.velnotra.saltlakecomiccon.R;

/**
 * A text row with the vendors' colour stripe.
 */
public class VendorStripeTextRow extends TextRow {

    public VendorStripeTextRow(String title) {
        super(title, R.layout.listrow_vendor_stripe_text_row);
    }
}
