// Stand-in for com.google.android.gms.maps.UiSettings (nothing is drawn, so the setting has no effect).
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
