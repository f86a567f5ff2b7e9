package com.norritro.stayon;

public class AppItem {
    final CAppsList list;

    private int active = 0;
    private String label = "";
    private String packageName = "";
    private int mode = 0;

    /**
     * An active of 0 means inactive and any other value means active. The fields hold the
     * arguments, null included.
     */
    public AppItem(CAppsList list, String label, String packageName, int active, int mode) {
        super();
        this.list = list;

        this.label = label;
        this.packageName = packageName;
        this.active = active;
        this.mode = mode;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMode() {
        return mode;
    }


}
