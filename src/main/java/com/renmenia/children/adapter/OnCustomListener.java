/*
 * Callback adapters use to report a clicked view and its row position.
 */
package com.renmenia.children.adapter;

import android.view.View;

public interface OnCustomListener {
    public void onCustomerListener(View v, int position);
}
