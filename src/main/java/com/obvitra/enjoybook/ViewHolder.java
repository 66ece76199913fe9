/*
 * Holds the views of one list row so that an adapter can refill a reused row without looking its
 * views up again.
 */
package com.obvitra.enjoybook;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

    final EnjoyBookActivity activity;

    public ImageView imageView;
    public TextView titleView;

    ViewHolder(EnjoyBookActivity activity) {
        this.activity = activity;
    }
}
