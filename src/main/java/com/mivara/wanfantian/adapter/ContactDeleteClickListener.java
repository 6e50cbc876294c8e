/*
 * Click handler for one contact row's delete button; it hands its stored position and the clicked
 * view to the owning adapter's delete listener.
 */
package com.mivara.wanfantian.adapter;

import android.view.View;

class ContactDeleteClickListener implements View.OnClickListener {
    final ContactAdapter owner;
    final int position;

    ContactDeleteClickListener(ContactAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        owner.deleteListener.onDelete(position, view);
    }
}
