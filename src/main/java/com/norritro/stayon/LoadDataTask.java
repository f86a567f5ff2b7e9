/*
 * Runs MainActivity.loadApps with the activity's current sortMode off the UI thread, and shows an
 * indeterminate progress dialog that cannot be cancelled while it runs. onPreExecute shows the
 * dialog, doInBackground forwards to loadApps, and onPostExecute dismisses the dialog and tells
 * the adapter to refresh.
 */
package com.norritro.stayon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

class LoadDataTask extends AsyncTask {
    private Context context;
    private ProgressDialog progressDialog;

    public LoadDataTask(final MainActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Retrieving data...");
        progressDialog.setTitle("Please wait");
        progressDialog.setIndeterminate(true);
    }

    protected Void loadApps(String... sApp) {
        // app load
        activity.loadApps(activity.sortMode);
        return null;
    }

    protected void onLoaded(Void result) {
        // The adapter is notified only while the dialog is still showing, so if the dialog was
        // already dismissed the refresh is also skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            activity.getAdapter().notifyDataSetChanged();
        }
    }

	final MainActivity activity;

	@Override
	protected Object doInBackground(Object... params) {
		return loadApps((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoaded((Void) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
}
