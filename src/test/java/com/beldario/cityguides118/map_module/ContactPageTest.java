/*
 * Tests the contact page of one point, opened as the map's info window opens it, against a local
 * ContentServer and sample region, with Firebase signed out before each test. openCastle builds
 * the page from intent extras, and page reads the view of a pager fragment. The tests cover the
 * details, swiping to the next point, sharing, favourites before and after sign-in, directions,
 * the one-point map online and offline, and the photo gallery with its licence dialog.
 */
package com.beldario.cityguides118.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.cityguides118.AppDriver;
import com.beldario.cityguides118.R;
import com.beldario.cityguides118.SampleRegion;
import com.beldario.cityguides118.activities.GalleryPoiActivity;
import com.beldario.cityguides118.helper.Helper;
import com.beldario.cityguides118.helper.TipLeftRightActivity;
import com.beldario.cityguides118.map_module.contact_page.ContactPageActivity;
import com.beldario.cityguides118.map_module.contact_page.NormalContactPageActivity;
import com.beldario.cityguides118.map_module.contact_page.SimpleOfflineMapActivity;
import com.beldario.cityguides118.map_module.contact_page.SimpleOnlineMapActivity;
import com.beldario.cityguides118.objects.Direction;
import com.beldario.mapbinder.MyPreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContactPageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void installRegion() throws Exception {
        server = ContentServer.start();
        SampleRegion.install(context);
        // Signing out makes each test start with no user, so the first favourite click asks for
        // sign-in.
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page of Prague Castle as the map's info window opens it (SuperMapActivity.openContactPageActivity). */
    private ContactPageActivity openCastle() {
        // The extras give row id 1, server id 1001, map type Normal, the title and map id 1; setup
        // runs the lifecycle through resume.
        Intent intent = new Intent(context, NormalContactPageActivity.class).putExtra("id", 1)
                .putExtra("server_id", "1001").putExtra("map_type", "Normal").putExtra("title", "Prague Castle")
                .putExtra("map_id", "1");
        return Robolectric.buildActivity(NormalContactPageActivity.class, intent).setup().get();
    }

    private static View page(ContactPageActivity activity, int position) {
        // The fragment at this position must already be registered by the pager, or there is no
        // view to return.
        return activity.getRegisteredFragment(position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aPointsPageShowsItsDetailsAndSwipesToTheNextPointOfTheList() throws Exception {
        ContactPageActivity activity = openCastle();
        // Opening the page first starts the TipLeftRightActivity tip screen.
        assertEquals(TipLeftRightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        View page = page(activity, 0);
        assertEquals("Prague Castle", text(page, R.id.contact_page_title));
        assertEquals("Landmarks", text(page, R.id.contact_page_type));
        assertEquals("Hradčany, 119 08 Praha 1", text(page, R.id.contact_page_address));
        assertEquals("50.0911, 14.4016", text(page, R.id.contact_page_coordinates));
        assertEquals("+420 224 373 368", text(page, R.id.contact_page_fragment_telephone_data));
        assertEquals("http://castle.example", text(page, R.id.contact_page_fragment_site_data));
        assertTrue(text(page, R.id.contact_page_fragment_description).startsWith("The largest ancient castle"));
        assertEquals("CC BY-SA 3.0", text(page, R.id.contact_page_fragment_description_license));

        ViewPager pager = activity.findViewById(R.id.contact_page_pager);
        // Idling the main looper lets the pager build page 1 and update the action bar title
        // before the asserts.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Charles Bridge", text(page(activity, 1), R.id.contact_page_title));
        assertEquals("Charles Bridge", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void shareFavouriteShowOnMapAndDirections() throws Exception {
        ContactPageActivity activity = openCastle();
        // This drains the tip screen's intent, so the next started activity is the one under test.
        shadowOf(activity).getNextStartedActivity();
        View page = page(activity, 0);

        page.findViewById(R.id.contact_page_fragment_share_container).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title followed by the coordinates in parentheses.
        assertEquals("Prague Castle (50.0911, 14.4016)", share.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.contact_page_fragment_favorite_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no user signed in, the favourite click shows a sign-in prompt instead of saving.
        assertTrue(AppDriver.visibleTexts(activity).contains("Sign in to your account."));

        page.findViewById(R.id.contact_page_fragment_direction).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        // Directions open OfflineMapActivity with open_directions set and the point as
        // endDirection.
        assertEquals(OfflineMapActivity.class.getName(), directions.getComponent().getClassName());
        assertTrue(directions.getBooleanExtra("open_directions", false));
        assertEquals("Prague Castle", ((Direction) directions.getSerializableExtra("endDirection")).getName());

        AppDriver driver = new AppDriver();
        page.findViewById(R.id.contact_page_fragment_show_on_map).performClick();
        Activity oneMap = driver.idle();
        assertEquals(SimpleOnlineMapActivity.class, oneMap.getClass());
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) oneMap.findViewById(R.id.simple_online_map_view)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50.0911, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(14.4016, map[0].getCameraPosition().target.longitude, 1e-6);

        // offline, with the vector map installed, the one-point map is the offline one
        new MyPreferencesManager(context).saveStringPreferences("offline_map_name", "prague.zip");
        File mapFile = new File(new Helper(context).getZenrafenFolder() + "prague-gh/prague.map");
        mapFile.getParentFile().mkdirs();
        mapFile.createNewFile();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.contact_page_fragment_show_on_map).performClick();
        assertEquals(SimpleOfflineMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The token's middle part is URL-safe base64 of {"sub":"u1"}, and the database paths below
        // are keyed by u1.
        String claims = Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("h." + claims + ".s", null));
        // A new page is opened after sign-in so it starts with the user present.
        page = page(openCastle(), 0);
        ImageView star = page.findViewById(R.id.contact_page_fragment_favorite);
        page.findViewById(R.id.contact_page_fragment_favorite_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click writes true under favorites and the name under user-points, and fills
        // the star; the second click removes the favourite and restores the outline.
        assertEquals(true, SampleRegion.readRealtime("favorites/u1/118/poi/1001"));
        assertEquals("Prague Castle", SampleRegion.readRealtime("user-points/u1/118/poi/1001/name"));
        assertEquals(R.drawable.ic_star_black_32dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.contact_page_fragment_favorite_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SampleRegion.readRealtime("favorites/u1/118/poi/1001"));
        assertEquals(R.drawable.ic_star_border_black_32dp, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theHeaderPhotoOpensThePointsPhotosWithOwnerAndLicence() throws Exception {
        ContactPageActivity activity = openCastle();
        shadowOf(activity).getNextStartedActivity();
        final View page = page(activity, 0);
        // The photo count appears only after the photos load, so the test waits until it is shown;
        // two photos are expected.
        SampleRegion.waitFor(() -> page.findViewById(R.id.license_imageview_photo_amount).isShown());
        assertEquals("2", text(page, R.id.license_imageview_photo_amount));

        AppDriver driver = new AppDriver();
        page.findViewById(R.id.contact_page_fragment_license_imageview).performClick();
        Activity gallery = driver.idle();
        assertEquals(GalleryPoiActivity.class, gallery.getClass());
        // The gallery opens on the first of two photos, shown as "1/2".
        assertEquals("1/2", text(gallery.findViewById(android.R.id.content), R.id.gallery_poi_activity_text));
        ViewPager pager = gallery.findViewById(R.id.gallery_poi_activity_pager);
        // The info button on the first photo opens a dialog naming the author and the licence.
        pager.getChildAt(0).findViewById(R.id.license_imageview_info).performClick();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("P. Dvorak", ((TextView) licence.findViewById(R.id.license_imageview_alert_author)).getText().toString());
        assertEquals("CC BY-SA 4.0", ((TextView) licence.findViewById(R.id.license_imageview_alert_license)).getText().toString());
    }
}
