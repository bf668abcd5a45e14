/*
 * Checks the assistance services grid and the place dialog it opens. Tiles take their colours and
 * titles from the server, and a tile with places opens a dialog listing them. Selecting a place
 * moves a single map marker and the camera to it, and the dialog's buttons start Google Maps
 * directions or a confirmed phone call. After the dialog is closed and another tile opened, a row
 * tapped before the map is ready must still end with the pin on that place.
 */
package tr.brirovex.istanbul.mplus.app.assistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static tr.brirovex.istanbul.mplus.app.ContactTest.map;
import static tr.brirovex.istanbul.mplus.app.ContactTest.text;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.R;

public class AssistanceServicesTest extends AppTest {

    /**
     * Exactly one marker must sit at the given position, with the camera at zoom 14. The 1e-9
     * tolerance allows only floating-point noise.
     */
    private static void assertPin(GoogleMap m, double lat, double lng) {
        assertEquals(1, m.getMarkers().size());
        LatLng p = m.getMarkers().get(0).getPosition();
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lng, p.longitude, 1e-9);
        assertEquals(lat, m.getCameraPosition().target.latitude, 1e-9);
        assertEquals(14f, m.getCameraPosition().zoom, 0);
    }

    @Test
    public void tilesOpenTheServiceLocations() {
        saveUser("1", "demo", "demo123", "1");
        AssistanceServices a = start(AssistanceServices.class, new Intent());
        GridView list = a.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View tile = list.getAdapter().getView(1, null, list);
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) tile.getBackground()).getColor());
        TextView title = tile.findViewById(R.id.title);
        assertEquals("Plumber", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        Dialog before = ShadowDialog.getLatestDialog();
        // Tile 2 opens no dialog, so the latest dialog is still the one from before the click.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertSame(before, ShadowDialog.getLatestDialog());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Pharmacy", text(d, R.id.tv_title));
        LinearLayout places = d.findViewById(R.id.lay_main);
        assertEquals(2, places.getChildCount());
        // Opening a tile selects its first place: its address is shown and the pin is dropped
        // there.
        assertEquals("Atatürk Cad. No 4, Ataşehir", text(d, R.id.adres));
        GoogleMap m = map(a);
        assertPin(m, 40.9931, 29.1201);

        places.getChildAt(1).performClick();
        assertEquals("Kayışdağı Cad. No 80, Ataşehir", text(d, R.id.adres));
        assertPin(m, 40.9870, 29.1302);

        d.findViewById(R.id.img_path).performClick();
        Intent path = next(a);
        assertEquals("com.google.android.apps.maps", path.getComponent().getPackageName());
        // The geo URI gives the selected place's coordinates to four decimals, repeated in q with
        // the tile title as the label.
        assertEquals("geo:40.9870,29.1302?q=40.9870,29.1302(Pharmacy)", path.getDataString());

        d.findViewById(R.id.img_tel).performClick();
        // Dialling waits for a confirmation dialog, and only its positive button starts the tel:
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertEquals("tel:02165551002", next(a).getDataString());

        d.findViewById(R.id.top_left).performClick();
        settle();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // a row tapped before the map has come
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lay_main)).getChildAt(0).performClick();
        settle();
        assertEquals("Plumber", text(ShadowDialog.getLatestDialog(), R.id.tv_title));
        assertPin(map(a), 40.8890, 29.1840);
    }
}
