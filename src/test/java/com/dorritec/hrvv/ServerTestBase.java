package com.dorritec.hrvv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.PeopleManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the stand-in server for a test class, with fresh data and settings for each test; the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Robolectric gives each test a new Application, so the cached singletons are cleared;
     * otherwise instance() would hand back the previous test's prefs and stores. The field must
     * stay named "instance", or the reflection throws NoSuchFieldException.
     */
    @Before
    public void startServer() throws Exception {
        for (Class<?> c : new Class<?>[] {ConfigurationManager.class, PeopleManager.class}) { // fresh prefs and stores for this test's app
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Stopping first means every test runs against a newly started StubServer, not one still
        // holding another test's changes.
        StubServer.stop();
        StubServer.start();
    }

    /**
     * Runs once, after the class's last test, so no StubServer outlives the class.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Bounded at 800 polls of 25 ms, about 20 s. On timeout it returns without failing, and
        // the caller's own check reports the failure. Each idle runs callbacks that background
        // threads posted to the main looper.
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // One more idle, so work posted by the last answer has run before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the screen shows the value, then checks it. */
    protected static void expect(Object want, Callable<Object> got) throws Exception {
        // The wait only bounds the time; the assertion gives the failure message with both values.
        waitFor(() -> want.equals(got.call()));
        assertEquals(want, got.call());
    }

    protected static void expectToast(String text) throws Exception {
        expect(text, ServerTestBase::toast);
    }

    /**
     * Null when no toast has been shown since the last reset.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The settings a login leaves: the account, its encoded password, its id and the current company. */
    protected static void signIn(String phone, String password, long loginId, long companyId) {
        ConfigurationManager c = ConfigurationManager.instance();
        c.setString("hrvv.prefs.username", phone);
        // The password is stored through StringUtils.encodeKey, never as typed.
        c.setString("hrvv.prefs.password", StringUtils.encodeKey(password));
        c.setLong("hrvv.prefs.userid", loginId);
        c.setLong("hrvv.prefs.companyid", companyId);
        // Removed so the previous login's company name and company-user id do not remain beside
        // the new company id.
        c.remove("hrvv.prefs.company.name");
        c.remove("hrvv.prefs.companyuserid");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into an EditText, or into the input of a composite field such as ClearableEditTextView. */
    protected static void type(Activity a, int id, String text) {
        // A composite field must keep its EditText as child 0, or the cast throws.
        View v = a.findViewById(id);
        ((EditText) (v instanceof EditText ? v : ((ViewGroup) v).getChildAt(0))).setText(text);
    }

    /** Searches a screen's search input for the text, or clears it when the text is null. */
    protected static void search(Activity a, String text) {
        // Clearing taps child 1 of the search input rather than typing an empty string.
        if (text == null) {
            ((ViewGroup) a.findViewById(R.id.view_search_input_text_input)).getChildAt(1).performClick();
        } else {
            type(a, R.id.view_search_input_text_input, text);
            a.findViewById(R.id.view_search_input_button_search).performClick();
        }
    }

    /** The next screen started, which must be of the expected class. */
    protected static Intent next(Class<?> expected) {
        // getNextStartedActivity consumes the intent, so two calls check two different starts.
        // With nothing started it returns null and getComponent throws.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the next screen started, which must be of the given class, as the system would. */
    protected static <T extends Activity> T open(Class<T> type) {
        // The captured intent is passed on so its extras reach the new screen.
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** Hands the result the finished screen set to the screen that asked for it. */
    protected static void returnResult(Activity from, Activity to, Intent request) {
        // The original request intent is passed so the result matches what the receiving screen
        // asked for.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The list's rows, headers and footers left out. */
    protected static int rows(ListView list) {
        // A null adapter counts as 0 rows, since it is unset until data arrives. With headers or
        // footers the adapter count includes them: 1 header and 3 rows give 4, so 3 is returned.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static String homeTitle(MainActivity main) {
        return text(main.findViewById(R.id.fragment_home_title), R.id.view_title_text_title);
    }

    /** The home tab's tiles, as the grid draws them. */
    protected static List<View> tiles(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.fragment_home_grid_actions);
        List<View> out = new ArrayList<View>();
        // getView with a null convertView inflates a new view for each tile. These are not the
        // on-screen views, but their listeners are the adapter's.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(grid.getAdapter().getView(i, null, grid));
        }
        return out;
    }

    /** Taps the home tile with this title, once the company's menu has named it so. */
    protected static void tapTile(MainActivity main, String title) throws Exception {
        // Searched anew on each poll, because the company's menu can rename the tiles after they
        // first draw.
        Callable<View> tile = () -> {
            for (View t : tiles(main)) {
                if (title.equals(text(t, R.id.view_item_company_text_title))) {
                    return t;
                }
            }
            return null;
        };
        waitFor(() -> tile.call() != null);
        // If the tile never appears, tile.call() is null and this line throws.
        tile.call().findViewById(R.id.view_item_company_layout_bg).performClick();
    }

    /** Each tile's title, with its badge number when the badge shows. */
    protected static String shown(MainActivity main) {
        List<String> out = new ArrayList<String>();
        for (View tile : tiles(main)) {
            TextView badge = (TextView) tile.findViewById(R.id.viewe_item_company_text_new_message);
            out.add(text(tile, R.id.view_item_company_text_title)
                    + (badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ")" : ""));
        }
        // List.toString joins the titles, for example "[A, B(2)]" when B's badge shows 2.
        return out.toString();
    }

    /** Starts the main screen and waits for the home tab to show the company. */
    protected static ActivityController<MainActivity> openHome(String company) throws Exception {
        // setup() runs create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        expect(company, () -> homeTitle(main.get()));
        return main;
    }

    /** Taps the home tile with this title and starts the screen it opens, which shows its first page. */
    protected static <T extends Activity> ActivityController<T> fromTile(MainActivity main, String title, Class<T> type) throws Exception {
        tapTile(main, title);
        ActivityController<T> screen = Robolectric.buildActivity(type, next(type)).setup();
        // setup() does not give window focus, and the screen needs it to show its first page.
        screen.windowFocusChanged(true);
        return screen;
    }

    /** The text view of a list row, counted from the first row below the headers. */
    protected static TextView cellView(ListView list, int row, int id) {
        // Offset by the header count: with one header, row 0 is adapter position 1.
        return (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id);
    }

    protected static String cell(ListView list, int row, int id) {
        return cellView(list, row, id).getText().toString();
    }

    /** Taps a list row, counted from the first row below the headers. */
    protected static void tap(ListView list, int row) {
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
    }

    /** The next page of a paged list, as a user asks for it by tapping the footer's "load more". */
    protected static void more(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** The shown list row whose text view textId reads label, or null. */
    protected static View row(ListView list, int textId, String label) {
        // Idling lets pending layout run first. Only laid-out children are searched, unlike
        // cellView, which builds views from the adapter.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && label.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row that reads label and taps it. */
    protected static void tapRow(ListView list, int textId, String label) throws Exception {
        waitFor(() -> row(list, textId, label) != null);
        View row = row(list, textId, label);
        // The adapter position comes from the view, because a child's index differs from its
        // position once the list scrolls or has headers.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Calls an action of the stand-in server directly, as another user or device would; it must succeed. */
    protected static void post(String action, String json) throws Exception {
        // This goes straight to the StubServer's fixed local port, so it only works while
        // startServer has it running. Writing a body makes the request a POST.
        URLConnection c = new URL("http://127.0.0.1:7070/V0102/" + action + "/2J.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Success is read as the exact text "code":0 with no space, so a reply formatted with
        // spaces would fail here.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }

    /** The stand-in server's stored record of this kind whose key holds the value, or null. */
    protected static JsonObject record(String kind, String key, String value) {
        // The first record that matches wins. getAsString throws if the key holds an object or an
        // array.
        for (JsonElement e : JsonParser.parseString(StubServer.records(kind)).getAsJsonArray()) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The bytes the stand-in server serves at this URL. */
    protected static byte[] download(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Sets the date and time dialogs on top to "yyyy-MM-dd HH:mm" and confirms each. */
    protected static void pickDateTime(String value) {
        // The split is on '-', ' ' and ':': "2024-06-03 09:00" becomes [2024, 06, 03, 09, 00]. The
        // month drops by 1 because DatePicker counts months from 0.
        String[] p = value.split("[- :]");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This idle lets confirming the date open the time dialog before getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A JPEG picture on the device. */
    protected static File picture(String name) throws Exception {
        File file = new File(app().getFilesDir(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        // A 480×360 solid-colour image saved as JPEG at quality 90. Tests compare the file's
        // bytes, not the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2878c8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
