// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor: the icon's resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
