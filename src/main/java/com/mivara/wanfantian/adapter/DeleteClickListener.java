/*
 * Holds a row's list position and, when the delete button is clicked, asks the adapter to show its
 * confirmation dialog.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final CircleMessageAdapter adapter;
    final int position;

    DeleteClickListener(CircleMessageAdapter _this, int _pos) {
        adapter = _this;
        position = _pos;
    }

    @Override
    public void onClick(View v) {
        adapter.confirmDelete(position);
    }
}
