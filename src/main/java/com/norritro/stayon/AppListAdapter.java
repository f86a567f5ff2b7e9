/*
 * Binds AppItem rows to list rows showing the package name, a name and icon looked up from the
 * package manager, and a check box for the active flag. Taps on the check box and on the name area
 * go through listener objects back to the owning list, which gets the row position or the shown
 * name and package.
 */
package com.norritro.stayon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapter extends ArrayAdapter {
    /**
     * The owning list; the click listeners reach it through this field to report taps.
     */
    final CAppsList list;
    private LayoutInflater inflater;
    private PackageManager packageManager;

    public AppListAdapter(CAppsList list, Context context, ArrayList appList) {
        super(context, 0, appList);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is. A new row is inflated without a parent, so the list's
        // layout parameters are not applied to its root.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_list_item, null);
        }

        AppItem item = (AppItem) super.getItem(position);

        if (item != null) {
            TextView nameText = (TextView) convertView.findViewById(R.id.text_name);
            TextView packageText = (TextView) convertView.findViewById(R.id.text_package);
            ImageView iconImage = (ImageView) convertView.findViewById(R.id.img_icon);
            CheckBox checkActive = (CheckBox) convertView.findViewById(R.id.check_active);
            LinearLayout nameLayout = (LinearLayout) convertView.findViewById(R.id.layout_name);

            packageText.setText(item.getPackageName());
            packageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            // Name and icon come from the package manager on each bind. If the package is gone
            // the row shows the item's own label and no icon; the package text is already set.
            try {
                ApplicationInfo app = packageManager.getApplicationInfo(item.getPackageName(),
                        PackageManager.GET_META_DATA);

                CharSequence appName = app.loadLabel(packageManager);
                Drawable appIcon = app.loadIcon(packageManager);

                nameText.setText(appName);
                iconImage.setImageDrawable(appIcon);
            } catch (PackageManager.NameNotFoundException e) {
                nameText.setText(item.getLabel());
                iconImage.setImageDrawable(null);
            }

            // Any nonzero active value checks the box. Both branches set it because a recycled row
            // may still show another item's state.
            if (item.getActive() != 0) {
                checkActive.setChecked(true);
            } else {
                checkActive.setChecked(false);
            }

            // The tag carries the row position so the check box handler can report it; a tap on
            // row 3 reports index 3.
            checkActive.setTag(position);
            checkActive.setOnClickListener(new CheckBoxClickListener(this));

            // Only the name area, not the whole row, opens the app dialog; its handler reads the
            // name and package text from inside this layout.
            nameLayout.setOnClickListener(new RowClickListener(this));
        }
        return convertView;

    }
}
