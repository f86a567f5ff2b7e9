/*
 * Opens the app dialog for a tapped row, reading the shown name and package from text views inside
 * the clicked view; it is attached to the name area.
 */
package com.norritro.stayon;

import android.view.View;
import android.widget.TextView;

class RowClickListener implements View.OnClickListener{

    final AppListAdapter adapter;
    
    RowClickListener(AppListAdapter adapter){
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            TextView nameText = (TextView) v.findViewById(R.id.text_name);
            TextView packageText = (TextView) v.findViewById(R.id.text_package);

            adapter.list.createAppDialog( //
                    (String) nameText.getText(), //
                    (String) packageText.getText()).show();
        }
    }

}
