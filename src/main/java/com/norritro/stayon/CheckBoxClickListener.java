/*
 * Reads the row position stored in the check box tag and passes it to the owning list's item
 * selection.
 */
package com.norritro.stayon;

import android.view.View;

class CheckBoxClickListener implements View.OnClickListener {
    final AppListAdapter adapter;

    CheckBoxClickListener(AppListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            Integer idx = ((Integer) v.getTag());

            adapter.list.onItemSelected(idx);
        }
    }
}
