/*
 * Runs the recent-apps screen's loading off the UI thread behind a progress dialog that cannot be
 * cancelled. The dialog is shown before the background step calls loadRecentApps. Afterwards the
 * dialog is dismissed and the adapter is told to refresh. The AsyncTask hooks forward to this
 * class's own loadInBackground and onLoadFinished.
 */
package com.norritro.stayon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

class LoadAppsTask extends AsyncTask<String, Integer, Void> {
    final CListRecentApps activity;
    private Context context = null;
    private ProgressDialog progressDialog = null;

    public LoadAppsTask(CListRecentApps activity, Context context) {
        this.activity = activity;
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setTitle("Please wait");
        progressDialog.setIndeterminate(true);
    }

    protected Void loadInBackground(String... params) {
        activity.loadRecentApps();
        return null;
    }

    protected void onLoadFinished(Void results) {
        // The adapter refresh happens only while the dialog is still up, so it is tied to the
        // dismissal.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            activity.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }

}
