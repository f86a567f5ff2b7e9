/*
 * Menu handler that opens the CTestProximity screen through an explicit intent built from the
 * stored context and launched by the activity. It returns false, so the click is not consumed.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

class ProximityTestListener implements MenuItem.OnMenuItemClickListener {
    final MainActivity activity;
    private final Context context;
    ProximityTestListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.startActivity(new Intent(context, CTestProximity.class));
        return false;
    }
}
