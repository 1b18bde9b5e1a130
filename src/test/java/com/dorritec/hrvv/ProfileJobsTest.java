/*
 * Exercises, under Robolectric and against StubServer, what the "me" tab can do: change the photo,
 * edit gender, birthday, mail and region, follow companies, read notifications, get help, send
 * feedback, show the about screen and check for updates. Each test starts from signIn, which seeds
 * ConfigurationManager as a login would, builds MainActivity and keeps MineFragment's root view in
 * page. Robolectric only records the Intent a screen starts, so each sub-screen is built from that
 * Intent, and its answer is handed back with returnResult. Assertions check both the views and
 * what the server stored, through record, user and download.
 */
package com.dorritec.hrvv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.dorritec.hrvv.activities.*;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.entries.Fan;
import com.dorritec.hrvv.fragments.MineFragment;
import com.dorritec.hrvv.utils.*;
import com.google.gson.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubserver.StubServer;

/** The jobs of the "me" tab (MineFragment): profile, companies, messages, help and feedback, about, updates. */
public class ProfileJobsTest extends ServerTestBase {

    /**
     * Rebuilt in newerVersionComparedPartByPart; page always comes from the activity that mineTab
     * last searched.
     */
    private ActivityController<MainActivity> main;
    private View page;

    /** The device's picture library, holding one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test sets the
         * path before calling buildContentProvider.
         */
        static String picture;
        public boolean onCreate() { return true; }
        /**
         * Ignores the Uri, projection and selection: every query gets exactly one row whose DATA
         * column is the picture path.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picture});
            return c;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes change nothing: insert gives null and delete and update report zero rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String sel, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /** A picker's provider that finds no picture for what it handed out; as the media store, it gives the address of a photo still to be taken. */
    public static class NoPicture extends Gallery {
        /**
         * An empty cursor with the asked columns, so looking up any Uri under this authority finds
         * no row.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) { return new MatrixCursor(cols); }
        /**
         * Answers every method name the same way, whatever the arguments.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    /** Signed in as 13800138000 (what UserLoginActivity stores), on the "me" tab of MainActivity. */
    @Before
    public void signIn() throws Exception {
        // Same keys UserLoginActivity writes; the company id is left to the app's own startup
        // requests.
        ConfigurationManager c = ConfigurationManager.instance();
        c.setLong("hrvv.prefs.userid", 10001);
        // Flat key/value pairs; the array length must stay even or prefs[i + 1] overflows. For
        // example i = 0 stores "hrvv.prefs.username" = the phone number.
        String[] prefs = {"username", "13800138000", "phone", "13800138000", "loginname", "13800138000",
            "password", StringUtils.encodeKey("123456"), "gender", "1", "birthday", "19880315",
            "region", "江苏省 南京市 鼓楼区", "email", "zhangwei@example.com"};
        for (int i = 0; i < prefs.length; i += 2) {
            c.setString("hrvv.prefs." + prefs[i], prefs[i + 1]);
        }
        // setup() takes the activity through create, start and resume, which starts its network
        // requests.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        mineTab();
        // Waits for two results of startup, the dot on the photo row and the saved
        // followed-company file; later tests rely on both being in place.
        expect(() -> page.findViewById(R.id.view_user_new_image_dot).isShown() && SystemUtils.getFanCompanyPath().exists());
    }

    /**
     * If no MineFragment is found, page keeps its previous value, which is null on the first call.
     */
    private void mineTab() {
        main.get().findViewById(R.id.activity_main_button_me).performClick();
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                page = fragment.getView();
            }
        }
    }

    /**
     * Unlike the inherited expect(Object, Callable), this takes a condition; it is called again
     * after waiting, so it must be safe to call repeatedly.
     */
    private static void expect(Callable<Boolean> done) throws Exception {
        waitFor(done);
        assertTrue(done.call());
    }

    /**
     * Throws NullPointerException when there is no users record for 10001 or it lacks the key,
     * since get then returns null.
     */
    private static String user(String key) { return record("users", "loginId", "10001").get(key).getAsString(); }

    private String shown(int id) { return ((TextView) page.findViewById(id)).getText().toString(); }

    /** Taps a row of MineFragment; returns the request it made. */
    private Intent open(int row) {
        // getNextStartedActivity also removes the Intent from the queue, and gives null if the tap
        // started nothing.
        page.findViewById(row).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static <A extends Activity> A start(Class<A> cls, Intent request) {
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    /** Taps the title's commit action and waits for the editor to close. */
    private static void commit(Activity editor) throws Exception {
        // The editor saves through the server first, so finishing is the signal that the request
        // came back.
        editor.findViewById(R.id.view_title_text_right_moreAction).performClick();
        expect(editor::isFinishing);
    }

    @Test
    public void changeProfilePhoto() throws Exception {
        // picture() writes a 480x360 JPEG into the files dir, and Gallery hands out that path.
        Gallery.picture = picture("holiday.jpg").getPath();
        // "media" is the media store's authority, so the picker's image queries reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // Granted before the picker is built, so its permission check passes at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Kept so the final answer can be routed back to MainActivity with the request it belongs
        // to.
        Intent pick = open(R.id.view_user_new_image_icon);
        ChoosePictureActivity choose = start(ChoosePictureActivity.class, pick);
        // Runs the work posted to the main looper so the grid has its cell before it is read.
        ShadowLooper.idleMainLooper();
        GridView grid = choose.findViewById(R.id.activity_choose_picture_grid);
        grid.getChildAt(0).findViewById(R.id.view_choose_picture_item_image).performClick();
        // The tap on the first cell starts cropping; this Intent is also the request the crop
        // answer must match.
        Intent cropRequest = shadowOf(choose).getNextStartedActivity();
        ActivityController<CropImageActivity> cropping = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup();
        cropping.pause().stop().restart().start().resume(); // the user looked at another app and came back
        CropImageActivity crop = cropping.get();
        ImageView image = crop.findViewById(R.id.activity_crop_image_view_avator);
        // Kept by reference: assertNotSame then proves that rotating set a new drawable, not just
        // changed the old one.
        Drawable shown = image.getDrawable();
        crop.findViewById(R.id.view_title_image_finish).performClick(); // rotate
        ShadowLooper.idleMainLooper();
        assertNotSame(shown, image.getDrawable());
        crop.findViewById(R.id.activity_crop_image_button_affirm).performClick();
        // Answers go back innermost first: crop to the picker, which must then finish, then the
        // picker to MainActivity.
        returnResult(crop, choose, cropRequest);
        assertTrue(choose.isFinishing());
        returnResult(choose, main.get(), pick);
        expectToast("头像更换成功");
        String icon = SystemUtils.getIconName();
        assertEquals("file://" + icon, ConfigurationManager.instance().getString("hrvv.prefs.icon.photo"));
        // Byte equality between the local icon and what the server serves at the user's photo URL
        // shows the upload arrived whole.
        assertArrayEquals(Files.readAllBytes(new File(icon).toPath()), download(user("photo")));
    }

    /** Opens an editor from MineFragment, changes it, commits, and hands its answer back to MineFragment. */
    private <A extends Activity> void edit(int row, Class<A> cls, Consumer<A> change) throws Exception {
        // The row's Intent is both the editor's start request and the request its answer is
        // matched to.
        Intent request = open(row);
        A editor = start(cls, request);
        change.accept(editor);
        commit(editor);
        returnResult(editor, main.get(), request);
    }

    @Test
    public void editGenderBirthdayAndMail() throws Exception {
        // The seed has gender "1", so picking the woman item is a real change; the server then
        // stores "2".
        edit(R.id.view_user_new_image_sex_show, UserSettingSexSelectActivity.class,
                sex -> sex.findViewById(R.id.settingGenderSelect_layout_womanItem).performClick());
        ImageView sexIcon = page.findViewById(R.id.view_user_new_image_sex_show);
        assertEquals(R.drawable.user_gender_female, shadowOf(sexIcon.getDrawable()).getCreatedFromResId());
        // The picker starts from the seeded "19880315". updateDate's month is zero-based, so
        // (1990, 4, 12) shows "1990-05-12" and is stored as "19900512".
        edit(R.id.view_user_new_layout_birthday, UserSettingBirthdayActivity.class, birthday -> {
            DatePicker picker = birthday.findViewById(R.id.settingBirthdaySelect_datePicker_birthday);
            assertEquals(1988, picker.getYear());
            picker.updateDate(1990, 4, 12);
        });
        assertEquals("1990-05-12", shown(R.id.view_user_new_text_birthday_show));
        edit(R.id.view_user_new_layout_email, UserSettingEmailChangeActivity.class, mail -> {
            // Prefilled from the seeded email pref.
            assertEquals("zhangwei@example.com", text(mail, R.id.settingEmailSelect_editText_input));
            ((EditText) mail.findViewById(R.id.settingEmailSelect_editText_input)).setText("wei.zhang@dorritec.example");
        });
        assertEquals("wei.zhang@dorritec.example", shown(R.id.view_user_new_text_email_show));

        // The server field is "mail", while the pref key is "email".
        assertEquals("2", user("gender"));
        assertEquals("19900512", user("birthday"));
        assertEquals("wei.zhang@dorritec.example", user("mail"));
    }

    @Test
    public void editHomeRegion() throws Exception {
        // Three chained pickers, each started from the Intent the previous one started.
        Intent request = open(R.id.view_user_new_layout_address);
        UserSettingRegionProvinceSelectActivity province = start(UserSettingRegionProvinceSelectActivity.class, request);
        tapRow(province.mListView, R.id.view_item_text_title, "广东省");
        Intent cityRequest = shadowOf(province).getNextStartedActivity();
        UserSettingRegionCitySelectActivity city = start(UserSettingRegionCitySelectActivity.class, cityRequest);
        tapRow(city.mListView, R.id.view_item_text_title, "深圳市");
        Intent countyRequest = shadowOf(city).getNextStartedActivity();
        UserSettingRegionCountySelectActivity county = start(UserSettingRegionCountySelectActivity.class, countyRequest);
        tapRow(county.mListView, R.id.view_item_text_title, "南山区");
        // The county screen finishes by itself once a row is tapped; it has no commit action.
        expect(county::isFinishing);
        // Results go back in reverse order of the starts, each with the Intent that started that
        // screen.
        returnResult(county, city, countyRequest);
        returnResult(city, province, cityRequest);
        returnResult(province, main.get(), request);

        assertEquals("广东省 深圳市 南山区", shown(R.id.view_user_new_text_address_show));
        // The server stores the county as a code in "birthplace", not as text.
        assertEquals("440305", user("birthplace"));
        // Choosing the region also saves the city's housing-fund and social-security office names
        // in prefs.
        assertEquals("深圳市住房公积金管理中心", ConfigurationManager.instance().getString("hrvv.prefs.user.cpf"));
        assertEquals("深圳市社会保险基金管理局", ConfigurationManager.instance().getString("hrvv.prefs.socialSecurity"));
    }

    @Test
    public void followAndUnfollowCompanies() throws Exception {
        // The row's Intent is passed straight to the builder without a separate start step.
        ActivityController<UserFanListActivity> fans =
                Robolectric.buildActivity(UserFanListActivity.class, open(R.id.view_user_new_layout_relative_company)).setup();
        // Gives the window focus as a shown screen would have it; fromTile in ServerTestBase does
        // the same before waiting for rows.
        fans.windowFocusChanged(true);
        assertEquals("关联公司", text(fans.get().findViewById(R.id.activity_companyList_title), R.id.view_title_text_title));
        ListView list = fans.get().findViewById(R.id.pullLV_common_list_Container);
        expect(() -> row(list, R.id.TextView_item_fans_name, "恒远制造") != null);
        ConfigurationManager config = ConfigurationManager.instance();
        // Set by the app's startup requests, because signIn here stores no company id.
        assertEquals(1001, config.getLong("hrvv.prefs.companyid"));

        // Unfollowing the current company deletes the saved followed-company file; following the
        // other then makes 1002 current.
        toggle(list, "德瑞科技").performClick();
        expect(() -> !SystemUtils.getFanCompanyPath().exists());
        toggle(list, "恒远制造").performClick();
        expect(() -> config.getLong("hrvv.prefs.companyid") == 1002);

        // Server-side, status 0 means unfollowed and 1 followed; the saved file now holds the Fan
        // with id "2".
        assertEquals("0", record("fans", "id", "1").get("usingStatus").getAsString());
        assertEquals("1", record("fans", "id", "2").get("usingStatus").getAsString());
        assertEquals("2", ((Fan) StorageUtil.FileToObject(SystemUtils.getFanCompanyPath())).getId());
        // The row icons swap: the unfollowed company offers "add", the followed one shows an
        // arrow.
        assertEquals(R.drawable.card_icon_addattention, shadowOf(toggle(list, "德瑞科技").getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.card_icon_arrow, shadowOf(toggle(list, "恒远制造").getDrawable()).getCreatedFromResId());
    }

    /**
     * Throws NullPointerException if no shown row carries that name.
     */
    private static ImageView toggle(ListView list, String name) {
        return row(list, R.id.TextView_item_fans_name, name).findViewById(R.id.ImageView_item_fans_checkBtn);
    }

    @Test
    public void readSystemMessages() throws Exception {
        // The row's label is its first child view.
        assertEquals("消息通知", ((TextView) ((ViewGroup) page.findViewById(R.id.view_user_new_layout_message)).getChildAt(0)).getText());
        ActivityController<NotificationListActivity> screen = Robolectric.buildActivity(
                NotificationListActivity.class, open(R.id.view_user_new_layout_message)).setup();
        screen.windowFocusChanged(true);
        ListView list = screen.get().findViewById(R.id.pullLV_common_list_Container);
        int title = R.id.view_policy_list_item_text_title;
        expect(() -> row(list, title, "您的五月份工资条已发布") != null);
        // The first item below the headers is the newest, shown in the unread colour.
        TextView newest = list.getChildAt(list.getHeaderViewsCount()).findViewById(title);
        assertEquals("您的五月份工资条已发布", newest.getText().toString());
        assertEquals(screen.get().getColor(R.color.app_msg_weidu), newest.getCurrentTextColor());

        // Opening a message marks only that record read on the server; record 3 keeps status 0.
        row(list, title, "您的五月份工资条已发布").performClick();
        expect(() -> record("notifications", "id", "2").get("usingStatus").getAsInt() == 1);
        assertEquals(screen.get().getColor(R.color.app_black), newest.getCurrentTextColor());
        assertEquals(0, record("notifications", "id", "3").get("usingStatus").getAsInt());
    }

    private UserFeedbackActivity feedbackForm() throws Exception {
        // From the help list to one answer's detail, then back to the list for the feedback form.
        HelpActivity help = start(HelpActivity.class, open(R.id.view_user_new_layout_help));
        ListView list = help.findViewById(R.id.pullLV_common_list_Container);
        tapRow(list, R.id.view_item_help_text_name, "忘记密码怎么办？");
        HelpDetailActivity detail = start(HelpDetailActivity.class, shadowOf(help).getNextStartedActivity());
        expect(() -> text(detail, R.id.activity_help_detail_text_title).equals("忘记密码怎么办？"));
        // The detail's body is loaded with loadDataWithBaseURL, so its HTML is read from the
        // WebView shadow.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.activity_help_detail_webview)).getLastLoadDataWithBaseURL().data.contains("手机验证码"));
        // The title's image action on the help screen starts the feedback form.
        help.findViewById(R.id.view_title_image_finish).performClick();
        return start(UserFeedbackActivity.class, shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void readHelpAndSendFeedback() throws Exception {
        UserFeedbackActivity form = feedbackForm();
        ((EditText) form.findViewById(R.id.activity_user_feedback_input_content)).setText("希望增加 & 夜间模式");
        ((EditText) form.findViewById(R.id.activity_user_feedback_input_name)).setText("zhangwei@example.com");
        View add = form.findViewById(R.id.activity_user_feedback_image_add);
        // Registered under "nopicture" so the first answer below points at a Uri that resolves to
        // no file.
        Robolectric.buildContentProvider(NoPicture.class).create("nopicture");
        add.performClick();
        // The pick comes back unresolved and no picture is attached, so the next tap starts
        // another pick rather than a preview.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nopicture/1")));
        add.performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        File picture = picture("bug.jpg");
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // With a picture attached, the add button now previews it instead of picking.
        add.performClick();
        Intent preview = shadowOf(form).getNextStartedActivity();
        assertEquals(picture.getPath(), preview.getStringExtra("hrvv.action.to.show.image.path"));
        ShowPictureActivity shown = start(ShowPictureActivity.class, preview);
        shown.onBackPressed();
        // Going back from the preview must leave the attached picture in place for the submit.
        returnResult(shown, form, preview);

        form.findViewById(R.id.activity_user_feedback_button_submit).performClick();
        expect(form::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JsonObject stored = record("travorFeedbacks", "loginId", "10001");
        assertEquals("希望增加 & 夜间模式", stored.get("content").getAsString());
        assertEquals("zhangwei@example.com", stored.get("contact").getAsString());
        // The form uploads a compressed copy saved in the cache dir as "compress_" plus the file
        // name; the server must hold those exact bytes.
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "compress_bug.jpg");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), download(stored.get("image").getAsString()));
    }

    @Test
    public void about() {
        AboutActivity about = start(AboutActivity.class, open(R.id.view_user_new_layout_about));
        assertEquals("HR微微", text(about, R.id.activity_about_text_name));
        assertEquals("版本 1.3.0", text(about, R.id.activity_about_text_version));
    }

    /** The update offer, once shown. */
    private static Dialog offer() {
        // The latest dialog counts as the offer only if it has the left button; any other dialog
        // gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.findViewById(R.id.dialog_button_left) != null ? d : null;
    }

    private void assertInstalls(File apk) {
        // Consumes the next started Intent: a view of the APK file with the package-archive MIME
        // type.
        Intent install = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void checkForUpdateAndInstall() throws Exception {
        // The tab's dot already shows, because the startup check found a newer version.
        assertTrue(main.get().findViewById(R.id.activity_main_button_me).findViewById(R.id.view_tabbar_text_dot).isShown());
        page.findViewById(R.id.view_user_new_layout_checkupdate).performClick();
        expect(() -> offer() != null);
        assertTrue(((TextView) offer().findViewById(R.id.dialog_text_message)).getText().toString().contains("通讯录支持按姓名搜索"));
        // The right button accepts; the download runs off the main thread, hence the wait below.
        offer().findViewById(R.id.dialog_button_right).performClick();
        // peek leaves the Intent queued so that assertInstalls can take it.
        expect(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        File apk = SystemUtils.getUpdateInstallerPath();
        assertInstalls(apk);
        // The downloaded APK is a zip whose version.txt reads "2.0.0", showing the whole file was
        // saved.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("2.0.0", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
        }

        NotificationManager manager = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Delivers notification 1001's saved Intent to MainActivity as a tap would; this starts
        // the install again and the notification must then be cancelled.
        main.newIntent(shadowOf(shadowOf(manager).getNotification(1001).contentIntent).getSavedIntent());
        assertInstalls(apk);
        assertNull(shadowOf(manager).getNotification(1001));
    }

    @Test
    public void newerVersionComparedPartByPart() throws Exception {
        StubServer.publishVersion("1.10.0"); // newer than the installed 1.3.0, though it sorts before it as text
        // Rebuilt because the version check runs at startup, and the one built in signIn saw the
        // earlier published version.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        mineTab();
        expect(() -> page.findViewById(R.id.view_user_new_image_dot).isShown());
        page.findViewById(R.id.view_user_new_layout_checkupdate).performClick();
        expect(() -> offer() != null);
    }

    @Test
    public void profileEditorsRefuseBadInput() throws Exception {
        UserSettingEmailChangeActivity mail = start(UserSettingEmailChangeActivity.class, open(R.id.view_user_new_layout_email));
        EditText input = mail.findViewById(R.id.settingEmailSelect_editText_input);
        View send = mail.findViewById(R.id.view_title_text_right_moreAction);
        // Each case is checked on its own; setError(null) clears the previous round's error so the
        // assert sees only this one, and the bad value labels any failure.
        for (String bad : new String[] {"zhangwei@", "zhang wei@example.com", ""}) {
            input.setText(bad);
            input.setError(null);
            send.performClick();
            assertEquals(bad, "请输入正确的邮箱地址", String.valueOf(input.getError()));
        }

        UserSettingSexSelectActivity sex = start(UserSettingSexSelectActivity.class, open(R.id.view_user_new_image_sex_show));
        // The seed's gender is already "1", so picking the man item again is refused with a toast.
        sex.findViewById(R.id.settingGenderSelect_layout_manItem).performClick();
        sex.findViewById(R.id.view_title_text_right_moreAction).performClick();
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        // The stored password no longer matches the server's, so the save is refused.
        ConfigurationManager.instance().setString("hrvv.prefs.password", StringUtils.encodeKey("654321"));
        input.setText("new@example.com");
        send.performClick();
        expectToast("账号信息已变更，请重新登录");
        // Neither editor finishes, and the server keeps the old mail and gender.
        assertFalse(mail.isFinishing() || sex.isFinishing());
        assertEquals("zhangwei@example.com", user("mail"));
        assertEquals("1", user("gender"));
    }

    @Test
    public void feedbackNeedsContentAndARecognisedContact() throws Exception {
        UserFeedbackActivity form = feedbackForm();
        EditText content = form.findViewById(R.id.activity_user_feedback_input_content);
        EditText contact = form.findViewById(R.id.activity_user_feedback_input_name);
        View submit = form.findViewById(R.id.activity_user_feedback_button_submit);
        // Content of spaces alone counts as empty, and it is checked before the contact.
        content.setText("   ");
        contact.setText("10001");
        submit.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        content.setText("打不开工资条");
        contact.setText(" ");
        submit.performClick();
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
        // Each value must be refused; the assert message names the failing one.
        for (String bad : new String[] {"1234", "012345", "12345678901", "0571-88886666", "zhangwei@"}) {
            contact.setText(bad);
            submit.performClick();
            assertEquals(bad, "请输入正确的联系方式", ShadowToast.getTextOfLatestToast());
        }
        // No refused attempt reached the server.
        assertEquals("[]", StubServer.records("travorFeedbacks"));

        // A 13-digit number starting with the country code 86 is accepted.
        contact.setText("8613800138000");
        submit.performClick();
        expect(form::isFinishing);
        JsonObject stored = record("travorFeedbacks", "loginId", "10001");
        assertEquals("8613800138000", stored.get("contact").getAsString());
        // With no picture attached, the stored image is an empty string.
        assertEquals("", stored.get("image").getAsString());
    }

    @Test
    public void updateCheckCanBeDeclinedAndReportsAnUnreachableServer() throws Exception {
        page.findViewById(R.id.view_user_new_layout_checkupdate).performClick();
        expect(() -> offer() != null);
        // Declining posts no notification and downloads no APK.
        offer().findViewById(R.id.dialog_button_left).performClick();
        NotificationManager manager = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertFalse(SystemUtils.getUpdateInstallerPath().exists());

        // recreate() replaces the activity, so mineTab must fetch the new page.
        main.recreate();
        mineTab();
        // The next check then fails to connect.
        StubServer.stop();
        page.findViewById(R.id.view_user_new_layout_checkupdate).performClick();
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        // Unwraps ContextWrapper layers until the Activity, to show the error dialog belongs to
        // the current screen, not the one destroyed by recreate.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(main.get(), shownOn);
        expectToast("请求异常");
        // A failed check starts nothing.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
