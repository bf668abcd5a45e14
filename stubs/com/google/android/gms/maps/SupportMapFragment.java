// Stand-in for com.google.android.gms.maps.SupportMapFragment: an empty fragment that hands a GoogleMap to getMapAsync's callback a little after it is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
        if (getContext() != null) deliver();
    }

    private void deliver() {
        final OnMapReadyCallback c = callback;
        callback = null;
        // A real map takes a while to load, so the callback comes later than the screen's own posts.
        if (c != null) new Handler(Looper.getMainLooper()).postDelayed(() -> c.onMapReady(map), 200);
    }
}
