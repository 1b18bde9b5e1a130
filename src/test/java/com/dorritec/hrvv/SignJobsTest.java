/*
 * Drives the attendance screens against the server of ServerTestBase: it opens SignActivity from a
 * home tile, checks in through SignPageActivity, reads records in SignListActivity, and covers the
 * offline and no-location paths. The field sign holds the check-in screen's controller, so helpers
 * can pause that screen while the check-in page is on top and restart it after the page finishes.
 * checkIn returns the record the server stored, found by its note, and the tests compare it with
 * what the screens show. Only the no-fix test sets the location type system property, and it is
 * cleared after every test.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.*;

import com.baidu.mapapi.map.Marker;
import com.dorritec.hrvv.activities.*;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Attendance: check in with the located address, a shift, a note and a photo; the records and their photos. */
public class SignJobsTest extends ServerTestBase {

    /**
     * Controller of the current SignActivity. openSign sets it, and checkIn and the tests reuse it
     * to pause, restart and read the screen after the check-in page closes.
     */
    private ActivityController<SignActivity> sign;

    /**
     * Runs after every test, so the location type set by noFixBlocksCheckInAndNoRecordsShowEmpty
     * cannot reach the next test.
     */
    @After
    public void defaultLocation() {
        System.clearProperty("hrvv.location.type");
    }

    /** From the home tile to SignActivity, once it shows the server time and the located address. */
    private SignActivity openSign() throws Exception {
        // Logs in to the home screen and taps the tile, keeping the controller in the field for
        // the later lifecycle calls.
        sign = fromTile(openHome("德瑞科技").get(), "考勤签到", SignActivity.class);
        // The time text is filled asynchronously. Waiting until it is non-empty means later checks
        // see a loaded screen.
        waitFor(() -> !text(sign.get(), R.id.activity_sign_text_time).isEmpty());
        return sign.get();
    }

    /** Checks in on the shift 白班 as 下班 with a note and one photo, the first submit having no shift. */
    private JsonObject checkIn(File photo) throws Exception {
        // The record button starts SignPageActivity, so the check-in screen is paused and stopped,
        // as it would be while another activity is on top.
        openSign().findViewById(R.id.activity_sign_button_record).performClick();
        sign.pause().stop();
        SignPageActivity page = open(SignPageActivity.class);
        // The page repeats the address the check-in screen located: the place name and the street
        // on two lines.
        assertEquals("在天安门附近\n北京市东城区东长安街", text(page, R.id.activity_sign_text_address));
        RadioGroup shifts = (RadioGroup) page.findViewById(R.id.activity_sign_page_radio_class);
        // Waits until the shift radios are filled. The first is 早班, while the one clicked later,
        // at index 1, is stored as 白班.
        expect("早班", () -> ((RadioButton) shifts.getChildAt(0)).getText().toString());
        // Submitting before any shift is chosen must be refused with a toast, leaving the page
        // open for the choices below.
        page.findViewById(R.id.activity_flea_market_button_submit).performClick();
        expectToast("请选择班次");

        shifts.getChildAt(1).performClick();
        // Picks the second clock type, which the record list later shows as 下班.
        page.findViewById(R.id.activity_sign_page_radio_class_type_2).performClick();
        type(page, R.id.activity_flea_market_input_desc, "客户现场");
        tapPhoto(page, photo);
        // After one pick, the photo grid's adapter counts exactly one picture.
        assertEquals(1, ((GridView) page.findViewById(R.id.activity_flea_market_grid_view)).getAdapter().getCount());

        page.findViewById(R.id.activity_flea_market_button_submit).performClick();
        expectToast("签到成功");
        // A successful submit finishes the page, so the check-in screen goes back through restart,
        // start and resume before its count is read.
        assertTrue(page.isFinishing());
        sign.restart().start().resume();
        // Looks the record up on the server by its note, so the tests check what was actually
        // saved.
        return record("signs", "description", "客户现场");
    }

    /** Ticks or unticks the device's one picture in the chooser the page opens, and takes the choice back. */
    private static void tapPhoto(SignPageActivity page, File photo) throws Exception {
        // The gallery provider serves this file as the device's only picture. It is set before the
        // provider is created.
        ProfileJobsTest.Gallery.picture = photo.getPath();
        Robolectric.buildContentProvider(ProfileJobsTest.Gallery.class).create("media");
        // Grants image read permission, so the chooser can query the media store without
        // prompting.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        page.findViewById(R.id.activity_flea_market_image_take).performClick();
        // The chooser is built from the very intent the page started, so its extras reach
        // ChoosePictureActivity as in the real flow.
        Intent pick = shadowOf(page).getNextStartedActivity();
        Activity choose = Robolectric.buildActivity(ChoosePictureActivity.class, pick).setup().get();
        GridView grid = (GridView) choose.findViewById(R.id.activity_choose_picture_grid);
        // Waits for two grid cells; the click goes to the second one. A second call on the same
        // page unticks the picture again, which the offline test relies on.
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.view_choose_picture_item_image).performClick();
        choose.findViewById(R.id.view_title_text_right_moreAction).performClick();
        // Hands the chooser's result back to the page for the request the pick intent belongs to.
        returnResult(choose, page, pick);
    }

    @Test
    public void checkIn() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        File photo = picture("site.jpg");
        JsonObject stored = checkIn(photo);
        SignActivity screen = sign.get();
        // One check-in makes the count show 1.
        assertEquals("1", text(screen, R.id.activity_sign_text_count));
        // The first map overlay is the location marker. Its longitude equals the second half of
        // the stored address.
        Marker marker = (Marker) ((com.baidu.mapapi.map.MapView) screen.findViewById(R.id.activity_sign_mapview))
                .getMap().getOverlays().get(0);
        assertEquals(116.404, marker.getPosition().longitude, 1e-9);

        // The time shown on screen must equal the stored date, weekday and time joined by spaces.
        assertEquals(text(screen, R.id.activity_sign_text_time), stored.get("signDate").getAsString() + " "
                + stored.get("signWeek").getAsString() + " " + stored.get("signTime").getAsString());
        // The address is stored as latitude and longitude joined by a bar, with the readable
        // two-line address kept apart in addressRemark.
        assertEquals("39.915|116.404", stored.get("address").getAsString());
        assertEquals("在天安门附近\n北京市东城区东长安街", stored.get("addressRemark").getAsString());
        assertEquals("白班", stored.get("classes").getAsString());
        assertEquals("1", stored.get("signStatus").getAsString());
        // The thumbnail URL serves back exactly the bytes of the uploaded file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(stored.get("pictureThumb").getAsString()));
    }

    @Test
    public void recordsShowTheNewestDayAndAPickedDay() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        // Keeps the thumbnail URL so the image viewer's extra can be compared with it.
        String photo = checkIn(picture("site.jpg")).get("pictureThumb").getAsString();
        sign.get().findViewById(R.id.view_title_text_right_moreAction).performClick();
        SignListActivity records = open(SignListActivity.class);
        ListView list = (ListView) records.findViewById(R.id.activity_sign_list_view);
        waitFor(() -> rows(list) > 0);
        assertEquals(1, rows(list));
        // The header date is the first ten characters of the check-in screen's time, the date part
        // in the same form as 2024-06-03 below.
        assertEquals(text(sign.get(), R.id.activity_sign_text_time).substring(0, 10), text(records, R.id.view_sign_header_date));
        // Record rows start at adapter position 1. With one record, that record is read at 1; with
        // two, they are read at 1 and 2.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("白班 下班 客户现场", text(newest, R.id.view_sign_list_text_class) + " "
                + text(newest, R.id.view_sign_list_text_class_type) + " " + text(newest, R.id.view_sign_list_text_remark));
        // Tapping the photo opens the image viewer with the thumbnail URL in the webImageUrl
        // extra.
        newest.findViewById(R.id.view_sign_list_image_photo).performClick();
        assertEquals(photo, next(ShowWebImageActivity.class).getStringExtra("webImageUrl"));

        records.findViewById(R.id.view_title_text_right_moreAction).performClick();
        // The right title action opens a date and time picker. Idling the main looper lets it show
        // before pickDateTime fills it in.
        ShadowLooper.idleMainLooper();
        pickDateTime("2024-06-03 09:00");
        expect("2024-06-03", () -> text(records, R.id.view_sign_header_date));
        // The server holds two records for that day. The first has no photo, so its photo view is
        // gone; the second has clock type 上班.
        assertEquals(2, rows(list));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.view_sign_list_image_photo).getVisibility());
        assertEquals("上班", text(list.getAdapter().getView(2, null, list), R.id.view_sign_list_text_class_type));
    }

    @Test
    public void offlinePageLetsGoAndAPhotoTakenOffAgainLeavesTheGrid() throws Exception {
        signIn("13800138000", "123456", 10001, 1001);
        openSign().findViewById(R.id.activity_sign_button_record).performClick();
        // The network is cut after the record button is tapped but before the page is opened, so
        // the page's first server call finds no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SignPageActivity page = open(SignPageActivity.class);
        // The page reports the missing network by toast, and its latest dialog is no longer
        // showing, so the page stays usable.
        assertEquals("网络未连接，请检查网络设置", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File photo = picture("site.jpg");
        GridView photos = (GridView) page.findViewById(R.id.activity_flea_market_grid_view);
        // The first pick adds the photo. Picking the same picture again unticks it, which hides
        // the empty grid and brings back the add-image label.
        tapPhoto(page, photo);
        assertEquals(1, photos.getAdapter().getCount());
        tapPhoto(page, photo);
        assertEquals(View.GONE, photos.getVisibility());
        assertEquals(app().getString(R.string.flea_market_add_image), text(page, R.id.activity_flea_market_text_take));
    }

    @Test
    public void noFixBlocksCheckInAndNoRecordsShowEmpty() throws Exception {
        // The @After method clears this property. With this location type, the screen ends up with
        // no address, as the empty address text shows.
        System.setProperty("hrvv.location.type", "167");
        signIn("13900139000", "abc12345", 10002, 1001);
        SignActivity screen = openSign();
        assertEquals("", text(screen, R.id.activity_sign_text_address));
        screen.findViewById(R.id.activity_sign_button_record).performClick();
        // Without an address, the record button only toasts and starts no activity.
        expectToast("无法获取当前位置，请稍后再试");
        assertNull(shadowOf(app()).getNextStartedActivity());

        screen.findViewById(R.id.view_title_text_right_moreAction).performClick();
        SignListActivity records = open(SignListActivity.class);
        // The second account has no records, so the list toasts and stays empty.
        expectToast("暂无数据");
        assertEquals(0, rows((ListView) records.findViewById(R.id.activity_sign_list_view)));
    }
}
