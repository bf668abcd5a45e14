/*
 * Shows one assistance-service item in a full-screen dialog. The item's detail text is split into
 * sub-entries, each shown as a tappable row, and the selected entry's address and map pin are
 * displayed. The constructor parses the entries, inflates the layout, requests the map
 * asynchronously and builds the rows. onMapReady stores the map and calls refreshScreen, as does
 * each row tap after it updates selected_pos. The navigate and call buttons both act on the entry
 * at selected_pos, and dismiss removes the map fragment from the host activity's fragment manager.
 */
package tr.brirovex.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

import tr.brirovex.classes.AssistanceServiceItem;
import tr.brirovex.classes.AssistanceServiceSubItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.mplus.R;

public class MyAssistanceServiceDialog extends Dialog implements OnMapReadyCallback {
    Context m_context;
    /**
     * Coordinates of the selected entry, overwritten by each refreshScreen call.
     */
    public double dlat;
    public double dlon;
    ArrayList<AssistanceServiceSubItem> results;
    Marker marker;
    LatLng dest;
    /**
     * Index into results of the entry shown on the map and used by the navigate and call buttons;
     * only row taps change it.
     */
    int selected_pos = 0;
    LinearLayout lay_main;
    MyTextView tv_title;
    MyTextView adres;
    FragmentActivity m_activity;

    private GoogleMap mMap;
    private AssistanceServiceItem item;

    public MyAssistanceServiceDialog(Context context, FragmentActivity activity, AssistanceServiceItem item) {
        // Full-screen theme without a title bar.
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.getWindow().setBackgroundDrawableResource(R.color.a_black14);
        this.m_activity = activity;

        this.m_context = context;
        this.item = item;
        results = new ArrayList<>();
        // Entries are separated by "[--]", the fields of an entry by "[-]"
        String[] summary = this.item.getDetail().split("\\[--\\]");
        // A detail of "" splits to a single empty string, so there are no entries and the dialog
        // dismisses itself instead of building views. Example: "a[-]b[--]c" gives two entries, the
        // first with fields a and b, the second with c.
        if (!summary[0].contentEquals("")) {
            for (int i = 0; i < summary.length; i++) {
                String[] temp = summary[i].split("\\[-\\]");
                // Missing trailing fields become "", so an entry with fewer than six fields still
                // builds; fields past the sixth are dropped.
                AssistanceServiceSubItem rb = new AssistanceServiceSubItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "", temp.length > 5 ? temp[5] : "");
                results.add(rb);
            }
            selected_pos = 0;
            setContentView(R.layout.a_my_assistance_service_dialog);
            // mMap is still null at this point because only onMapReady sets it. The fragment is
            // looked up in the activity's fragment manager, and its async callback triggers the
            // first refreshScreen.
            if (mMap == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) m_activity.getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
            lay_main = findViewById(R.id.lay_main);
            LinearLayout top_left = findViewById(R.id.top_left);
            top_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ImageView img_left = findViewById(R.id.img_left);
            img_left.setImageResource(R.drawable.b_ic_close_black);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText(this.item.getTitle());
            adres = findViewById(R.id.adres);
            ImageView img_path = findViewById(R.id.img_path);
            img_path.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The navigation value is itself the format, filled with the title
                    String url = String.format(Locale.ENGLISH, results.get(selected_pos).getNavigaiton(), item.getTitle());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    // The first attempt targets the Google Maps app explicitly. If that is
                    // missing, a plain ACTION_VIEW intent lets any handler open the URL, and a
                    // toast appears only when neither resolves.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                    try {
                        m_activity.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        try {
                            Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                            m_activity.startActivity(unrestrictedIntent);
                        } catch (ActivityNotFoundException innerEx) {
                            Toast.makeText(m_activity, "Google Haritalar yüklü değil...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            ImageView img_tel = findViewById(R.id.img_tel);
            img_tel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dialing is handed to MyCallDialog with the selected entry's phone value.
                    new MyCallDialog(m_activity, results.get(selected_pos).getPhone());
                }
            });
            // Only the rows are built here; the address and pin appear once onMapReady or a row
            // tap calls refreshScreen.
            fillCountList();
        } else {
            dismiss();
        }
    }

    /**
     * Every row is rebuilt from scratch on each call, so the selection highlight set in getView
     * matches the current selected_pos after a tap.
     */
    private void fillCountList() {
        lay_main.removeAllViews();
        lazy adapter;
        adapter = new lazy(results);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing a null convertView makes getView inflate a fresh row each time instead of
            // reusing one.
            View v = adapter.getView(i, null, null);
            lay_main.addView(v);
        }
    }

    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();
        // The map fragment is removed from the activity after dismissal; the null check covers a
        // fragment that was already removed or not found.
        SupportMapFragment fragment = (SupportMapFragment) m_activity.getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment != null)
            m_activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }


    /**
     * fillCountList uses this adapter only as a row factory; no list view in this class holds it.
     */
    public class lazy extends BaseAdapter {
        private ArrayList<AssistanceServiceSubItem> data;
        private LayoutInflater inflater = null;

        public lazy(ArrayList<AssistanceServiceSubItem> d) {
            data = d;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }

        public AssistanceServiceSubItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            MyTextView title;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            AssistanceServiceSubItem item = data.get(position);
            ViewHolder holder;
            // With a null convertView the row is inflated and its holder stored as the view's tag;
            // otherwise the holder is read back from the reused view.
            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_contact_item, null);
                holder.title = vi.findViewById(R.id.title);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The row label is the entry's count value.
            holder.title.setText(item.getCount());
            if (selected_pos == position)
                vi.setSelected(true);
            else
                vi.setSelected(false);
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap rebuilds all rows to move the highlight, then updates the address and
                    // map for the new index.
                    selected_pos = position;
                    fillCountList();
                    refreshScreen();
                }
            });
            return vi;
        }
    }

    /**
     * Requires the selected entry's lat and lng to be numeric text. Double.parseDouble throws
     * NumberFormatException on empty or non-numeric values. Until mMap is set only the address is
     * shown; onMapReady then places the pin.
     */
    private void refreshScreen() {
        tv_title.setText(this.item.getTitle());
        adres.setText(results.get(selected_pos).getAdress());
        dlat = Double.parseDouble(results.get(selected_pos).getLat());
        dlon = Double.parseDouble(results.get(selected_pos).getLng());
        if (mMap == null) return;
        // Clearing first removes the previous pin, so only the new selection's pin remains.
        mMap.clear();
        dest = new LatLng(dlat, dlon);
        marker = mMap.addMarker(new MarkerOptions()
                .position(dest)
                .title(this.item.getTitle())
                .snippet(results.get(selected_pos).getAdress())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
        // Animates the camera to the pin at zoom level 14.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                dest, 14.0f));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom buttons are hidden. The first refreshScreen with a map then draws the pin for the
        // current selected_pos.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        refreshScreen();
    }
}
