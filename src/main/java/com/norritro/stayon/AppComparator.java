/*
 * Sorts AppItem objects by a mode fixed at construction: 1 puts labels in descending order, 2 puts
 * package names in ascending order, 3 puts package names in descending order, and any other value
 * puts labels in ascending order. All comparisons go through the default-locale Collator, so the
 * order follows the locale's rules rather than raw character codes.
 */
package com.norritro.stayon;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator for sorting AppItem objects by the active sort mode.
 */
class AppComparator implements Comparator {
    final MainActivity activity;
    private final int sortOrder;
    private final Collator collator;

    AppComparator(MainActivity activity, int sortOrder) {
        this.activity = activity;
        this.sortOrder = sortOrder;
        collator = Collator.getInstance();
    }

    public int compareApps(AppItem item1, AppItem item2) {
        switch (sortOrder) {
            case 1:
                // 이름 역순
                return collator.compare(item2.getLabel(), item1.getLabel());
            case 2:
                // 패키지 순서대로 (가나다순)
                return collator.compare(item1.getPackageName(), item2.getPackageName());
            case 3:
                // 패키지 역순
                return collator.compare(item2.getPackageName(), item1.getPackageName());
            default:
                // 이름 순서대로 (가나다순)
                return collator.compare(item1.getLabel(), item2.getLabel());
        }
    }

    @Override
    public int compare(Object item, Object otherItem) {
        // The raw Comparator casts both arguments, so an element that is not an AppItem raises
        // ClassCastException.
        return compareApps((AppItem) item, (AppItem) otherItem);
    }
}
