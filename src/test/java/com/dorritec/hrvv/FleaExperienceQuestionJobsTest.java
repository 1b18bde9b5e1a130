/*
 * Robolectric tests for the flea market, experience sharing and HR question screens, started from
 * their home tiles against the signed-in server. Forms are filled in, pictures are attached and
 * the forms are sent. Stored records are then read back, and uploaded pictures are compared byte
 * for byte with what the server serves. Pictures come from ProfileJobsTest.Gallery: its static
 * picture path is set before each pick, so that shared state must be written before the pick
 * screen reads it. Screens a form starts for a result are built from the form's request, worked
 * in, and their result is handed back through answer(). List screens are refreshed with a
 * simulated pull-down, and error paths show toasts checked with toast() or expectToast().
 */
package com.dorritec.hrvv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorritec.hrvv.activities.*;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Flea market, experience sharing and questions to HR, from their home tiles. */
public class FleaExperienceQuestionJobsTest extends ServerTestBase {

    @Before
    public void signInWithAGallery() {
        // Registers the gallery provider under the "media" authority and grants READ_MEDIA_IMAGES.
        // The picture chooser can then list the device's pictures, which here is the one path in
        // Gallery.picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13800138000", "123456", 10001, 1001);
        Robolectric.buildContentProvider(ProfileJobsTest.Gallery.class).create("media");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Taps the home tile with this title and starts the screen it opens. */
    private static <T extends Activity> T tile(String title, Class<T> type) {
        // Every grid tile whose title matches is clicked; the screen handed back is the one opened
        // afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.fragment_home_grid_actions);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (text(tile, R.id.view_item_company_text_title).equals(title)) {
                tile.findViewById(R.id.view_item_company_layout_bg).performClick();
            }
        }
        return open(type);
    }

    private static ListView list(Activity a, int id) throws Exception {
        ListView list = a.findViewById(id);
        // The adapter is set only once the screen's data has loaded, so this is the point where
        // rows can be read.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Pulls the list down and lets go, as a user refreshes it. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // All three events share one down time. The y position goes from 0 to 2000 and stays there
        // on release, so the drag is long enough to trigger the refresh.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
        }
    }

    /**
     * Lets the lambdas passed to answer() throw checked exceptions from the helpers they call.
     */
    interface Work<T> {
        void in(T screen) throws Exception;
    }

    /** Starts the screen the form asks for a result, lets the user work there, and hands its answer back. */
    private static <T extends Activity> void answer(Activity form, Class<T> type, Work<T> work) throws Exception {
        // next(type) gives the intent the form started for this screen, so the form must already
        // have asked for it, usually by the tap just before.
        Intent request = next(type);
        T screen = Robolectric.buildActivity(type, request).setup().get();
        work.in(screen);
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // Passing the original request lets the form's onActivityResult see its own request code
        // along with the screen's result code and data.
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Adds one picture from the device's library to the form. */
    private static File addPicture(Activity form, int take, String name) throws Exception {
        // Set before the tap so the chooser, reading through the gallery provider, finds this
        // fixture as its only picture.
        ProfileJobsTest.Gallery.picture = picture(name).getPath();
        form.findViewById(take).performClick();
        answer(form, ChoosePictureActivity.class, choose -> {
            // Runs the main looper's pending work so the chooser's grid has its first child before
            // it is tapped.
            ShadowLooper.idleMainLooper();
            GridView grid = choose.findViewById(R.id.activity_choose_picture_grid);
            grid.getChildAt(0).findViewById(R.id.view_choose_picture_item_image).performClick();
            // The title bar's right action confirms the choice and finishes the chooser, which
            // answer() waits for.
            choose.findViewById(R.id.view_title_text_right_moreAction).performClick();
        });
        return new File(ProfileJobsTest.Gallery.picture);
    }

    /** The record's pictures, as the server serves them back. */
    private static void assertPictures(JsonObject record, File... files) throws Exception {
        // The record holds its picture URLs as one comma-separated string, in the order the files
        // are passed in.
        String[] urls = record.get("picture").getAsString().split(",");
        assertEquals(files.length, urls.length);
        for (int i = 0; i < files.length; i++) {
            try (InputStream in = new URL(urls[i]).openStream()) {
                // Each URL is fetched from the server and must match the uploaded file byte for
                // byte.
                assertArrayEquals(Files.readAllBytes(files[i].toPath()), in.readAllBytes());
            }
        }
    }

    private static void submit(Activity form, int button, String toast) throws Exception {
        form.findViewById(button).performClick();
        // A form that finishes has been accepted; the toast then names the outcome, such as
        // published or closed.
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals(toast, toast());
    }

    /** Taps the grid's first picture and starts the picture viewer with what it is handed. */
    private static PhotoViewActivity viewPictures(Activity a, int grid) throws Exception {
        GridView g = a.findViewById(grid);
        waitFor(() -> g.getAdapter() != null);
        // Only the first picture is tapped, yet the viewer must get the whole list.
        shadowOf(g).performItemClick(0);
        return open(PhotoViewActivity.class);
    }

    private static void assertShows(PhotoViewActivity viewer, String urls) throws Exception {
        // The extra list prints as "[a, b]"; split(",") on that string then counts its entries,
        // giving 2 for two URLs.
        assertEquals(urls, viewer.getIntent().getStringArrayListExtra("hrvv.intent.flea.to.show.images").toString());
        ViewPager pager = viewer.findViewById(R.id.activity_photo_view_pager);
        assertEquals(urls.split(",").length, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        // Pages load their images asynchronously; waiting for the first page's drawable shows that
        // the download worked.
        waitFor(() -> page.getDrawable() != null);
        assertNotNull(page.getDrawable());
    }

    private static void dialled(String number) {
        // Reads the application-wide queue of started activities, so it catches a dial from
        // whichever screen started it.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void publishEditAndTakeDownAFleaMarketItem() throws Exception {
        FleaMarketPublishedActivity mine = tile("我发布的商品", FleaMarketPublishedActivity.class);
        ListView list = list(mine, R.id.activity_flea_market_listview);
        // The signed-in user has published nothing yet; the title bar's image then opens the add
        // form.
        assertEquals(0, rows(list));
        mine.findViewById(R.id.view_title_image_finish).performClick();
        FleaMarketAddActivity add = open(FleaMarketAddActivity.class);
        type(add, R.id.activity_flea_market_input_title, "儿童安全座椅");
        type(add, R.id.activity_flea_market_input_price, "180");
        type(add, R.id.activity_flea_market_input_desc, "9个月-4岁可用 & 带说明书");
        type(add, R.id.activity_flea_market_input_contact, "张先生");
        type(add, R.id.activity_flea_market_input_phone, "13800138000");
        File seat = addPicture(add, R.id.activity_flea_market_image_take, "seat.jpg");
        File side = addPicture(add, R.id.activity_flea_market_image_take, "seat-side.jpg");
        // After a picture has been attached, the picture button's label changes to the "add more"
        // text.
        assertEquals("继续添加", text(add, R.id.activity_flea_market_text_take));
        submit(add, R.id.activity_flea_market_button_submit, "发布成功");
        JsonObject item = record("fleas", "title", "儿童安全座椅");
        // The ampersand in the description must come back unchanged from the stored record.
        assertEquals("9个月-4岁可用 & 带说明书", item.get("description").getAsString());
        assertEquals("10001", item.get("loginId").getAsString());
        assertPictures(item, seat, side);

        // The list does not reload on its own after publishing; a pull-down refresh brings in the
        // new row.
        pull(list);
        expect(1, () -> rows(list));
        assertEquals("180", cell(list, 0, R.id.view_flea_market_item_text_price));
        tap(list, 0);
        answer(mine, FleaMarketUpdateActivity.class, edit -> {
            expect("儿童安全座椅", () -> text(edit, R.id.activity_flea_market_input_title));
            GridView pictures = edit.findViewById(R.id.activity_flea_market_grid_view);
            // Deletes the first picture in the edit grid, so only the second one is stored after
            // the update is sent.
            pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.view_flea_image_item_delete).performClick();
            type(edit, R.id.activity_flea_market_input_price, "150");
            // The reset button sends the update; its toast is the same as for a new publish.
            edit.findViewById(R.id.activity_flea_market_button_reset).performClick();
        });
        assertEquals("发布成功", toast());
        expect("150", () -> cell(list, 0, R.id.view_flea_market_item_text_price));
        assertPictures(record("fleas", "title", "儿童安全座椅"), side);

        tap(list, 0);
        // The close button takes the item down, and its status changes both in the list and on the
        // server.
        answer(mine, FleaMarketUpdateActivity.class, close -> close.findViewById(R.id.activity_flea_market_button_close).performClick());
        assertEquals("已关闭", toast());
        expect("已关闭", () -> cell(list, 0, R.id.view_flea_market_item_text_status));
        assertEquals("已关闭", record("fleas", "title", "儿童安全座椅").get("usingStatus2show").getAsString());
    }

    @Test
    public void viewAnItemItsPicturesAndCallTheSeller() throws Exception {
        // Nothing in the app starts the item screen (its market list is not in the sources): started here as that list would.
        Intent i = new Intent(app(), FleaMarketDetailActivity.class).putExtra("infoID", "1");
        FleaMarketDetailActivity item = Robolectric.buildActivity(FleaMarketDetailActivity.class, i).setup().get();
        // The item's fields load asynchronously, so the first check waits.
        expect("九成新山地自行车", () -> text(item, R.id.activity_flea_market_detail_text_title));
        assertEquals("300元", text(item, R.id.activity_flea_market_detail_text_price));
        assertEquals("李娜", text(item, R.id.activity_flea_market_detail_text_username));
        assertEquals("人力资源部", text(item, R.id.activity_flea_market_detail_text_depart));
        assertShows(viewPictures(item, R.id.activity_flea_market_detail_grid_view),
                "[http://service.example:7070/img/flea1a.png, http://service.example:7070/img/flea1b.png]");

        item.findViewById(R.id.activity_flea_market_detail_text_dial).performClick();
        dialled("13900139000");
        item.findViewById(R.id.activity_flea_market_detail_text_userinfo).performClick();
        UserInfoActivity card = open(UserInfoActivity.class);
        assertEquals("李娜", text(card, R.id.activity_user_info_text_name));
        // The seller's card dials the same number as the item's dial button.
        card.findViewById(R.id.activity_user_info_layout_cellphone).performClick();
        dialled("13900139000");
    }

    private static void menu(ExperienceActivity shared, int item) {
        shared.findViewById(R.id.view_title_image_finish).performClick();
        // The title image opens a popup menu; the item is found in the application's latest popup
        // window.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void shareFindReadEditAndCloseAnExperience() throws Exception {
        ExperienceActivity shared = tile("心得分享", ExperienceActivity.class);
        // The shared list already has one record before anything is added.
        expect(1, () -> rows(list(shared, R.id.activity_flea_market_listview)));
        menu(shared, R.id.view_flea_menu_type_add);
        ExperienceAddActivity add = open(ExperienceAddActivity.class);
        type(add, R.id.activity_flea_market_input_title, "报销流程心得");
        type(add, R.id.activity_flea_market_input_desc, "发票当月贴好，月底前交财务。");
        File receipt = addPicture(add, R.id.activity_flea_market_image_take, "receipt.jpg");
        submit(add, R.id.activity_flea_market_button_submit, "发布成功");
        assertPictures(record("shares", "title", "报销流程心得"), receipt);

        search(shared, "报销");
        ListView found = list(shared, R.id.activity_flea_market_listview_search);
        assertEquals(1, found.getCount());
        // Search rows show who published, here the signed-in user.
        assertEquals("发布人：张伟", cell(found, 0, R.id.view_flea_market_item_text_published));
        tap(found, 0);
        ExperienceDetailActivity read = open(ExperienceDetailActivity.class);
        expect("发票当月贴好，月底前交财务。", () -> text(read, R.id.activity_flea_market_detail_text_desc));
        assertShows(viewPictures(read, R.id.activity_flea_market_detail_grid_view),
                "[" + record("shares", "title", "报销流程心得").get("picture").getAsString() + "]");

        menu(shared, R.id.view_flea_menu_type_published);
        ExperiencePublishedActivity mine = open(ExperiencePublishedActivity.class);
        ListView list = list(mine, R.id.activity_flea_market_listview);
        tap(list, 0);
        // Editing only the title must keep the picture that was uploaded with the record.
        answer(mine, ExperienceUpdateActivity.class, edit -> {
            expect("报销流程心得", () -> text(edit, R.id.activity_flea_market_input_title));
            type(edit, R.id.activity_flea_market_input_title, "差旅报销流程心得");
            edit.findViewById(R.id.activity_flea_market_button_reset).performClick();
        });
        assertEquals("发布成功", toast());
        expect("差旅报销流程心得", () -> cell(list, 0, R.id.view_flea_market_item_text_title));
        assertPictures(record("shares", "title", "差旅报销流程心得"), receipt);

        tap(list, 0);
        // This time the edit screen is opened without answer(), so no result goes back to the
        // list; only the close and its server record are checked.
        ExperienceUpdateActivity close = open(ExperienceUpdateActivity.class);
        submit(close, R.id.activity_flea_market_button_close, "已关闭");
        assertEquals("已关闭", record("shares", "title", "差旅报销流程心得").get("usingStatus2show").getAsString());
        search(shared, "报销");
        // A closed record no longer turns up in search.
        expect(0, () -> list(shared, R.id.activity_flea_market_listview_search).getCount());
    }

    private static void chooseType(Activity form, String title) throws Exception {
        form.findViewById(R.id.activity_question_input_type).performClick();
        answer(form, QuestionTypeActivity.class, types -> {
            // The title of each row is compared, and every matching row is tapped; the tap picks
            // the type and finishes the screen.
            ListView list = list(types, R.id.activity_my_question_listview);
            for (int i = 0; i < list.getCount(); i++) {
                if (cell(list, i, R.id.view_myquestion_type_text_title).equals(title)) {
                    tap(list, i);
                }
            }
        });
        // The form's type field shows the chosen title once the result has been handed back.
        assertEquals(title, text(form, R.id.activity_question_input_type));
    }

    /** Opens a row of the question screen: "my questions" (0) or a question type. */
    private static MyQuestionTypeActivity category(MyQuestionActivity questions, int row) throws Exception {
        // Row 0 lists the user's own questions, and each later row lists one question type.
        tap(list(questions, R.id.activity_my_question_listview), row);
        return open(MyQuestionTypeActivity.class);
    }

    @Test
    public void askEditAndFindMyQuestion() throws Exception {
        MyQuestionActivity questions = tile("我的问答", MyQuestionActivity.class);
        ListView types = list(questions, R.id.activity_my_question_listview);
        // The screen lists "my questions" first, then the three types in server order.
        assertEquals("[我的提问, 薪酬福利, 考勤休假, 社保公积金]", Arrays.toString(new String[] {cell(types, 0, R.id.view_myquestion_type_text_title),
                cell(types, 1, R.id.view_myquestion_type_text_title), cell(types, 2, R.id.view_myquestion_type_text_title),
                cell(types, 3, R.id.view_myquestion_type_text_title)}));
        questions.findViewById(R.id.activity_my_question_button_question).performClick();
        QuestionAddActivity ask = open(QuestionAddActivity.class);
        type(ask, R.id.activity_question_input_title, "公积金可以提取租房吗");
        chooseType(ask, "社保公积金");
        type(ask, R.id.activity_question_input_desc, "租房合同已备案。");
        File contract = addPicture(ask, R.id.activity_question_image_take, "contract.jpg");
        submit(ask, R.id.activity_question_button_submit, "提问成功");
        JsonObject stored = record("questions", "title", "公积金可以提取租房吗");
        // The stored record keeps the chosen type by its id; row 3 below opens that same type's
        // list.
        assertEquals("3", stored.get("typeId").getAsString());
        assertPictures(stored, contract);

        MyQuestionTypeActivity ofType = category(questions, 3);
        ListView typed = list(ofType, R.id.activity_myquestion_type_listview);
        expect(1, () -> rows(typed));
        assertEquals("公积金可以提取租房吗", cell(typed, 0, R.id.view_myquestion_type_list_item_text_title));

        MyQuestionTypeActivity mine = category(questions, 0);
        // The "my questions" listing shows its own title in the header and each question's type in
        // its rows.
        assertEquals("我的提问", text(mine.findViewById(R.id.activity_myquestion_type_title), R.id.view_title_text_title));
        ListView list = list(mine, R.id.activity_myquestion_type_listview);
        assertEquals("社保公积金", cell(list, 0, R.id.view_myquestion_type_list_item_text_type));
        tap(list, 0);
        answer(mine, MyQuestionUpdateActivity.class, edit -> {
            expect("租房合同已备案。", () -> text(edit, R.id.activity_question_input_desc));
            type(edit, R.id.activity_question_input_title, "公积金能否提取付房租");
            // Changing the type in the edit form is stored too, and the list row then shows the
            // new type.
            chooseType(edit, "薪酬福利");
            edit.findViewById(R.id.activity_question_button_submit).performClick();
        });
        assertEquals("提问成功", toast());
        expect("公积金能否提取付房租", () -> cell(list, 0, R.id.view_myquestion_type_list_item_text_title));
        assertEquals("薪酬福利", cell(list, 0, R.id.view_myquestion_type_list_item_text_type));
        assertPictures(record("questions", "title", "公积金能否提取付房租"), contract);
    }

    @Test
    public void readAnAnsweredQuestionWithItsPictures() throws Exception {
        MyQuestionTypeActivity leave = category(tile("我的问答", MyQuestionActivity.class), 2);
        // A type's listing is titled with the type name followed by "question"; row 0 of the leave
        // type is an answered fixture question.
        assertEquals("考勤休假问题", text(leave.findViewById(R.id.activity_myquestion_type_title), R.id.view_title_text_title));
        tap(list(leave, R.id.activity_myquestion_type_listview), 0);
        MyQuestionDetailActivity read = open(MyQuestionDetailActivity.class);
        expect("年假可以跨年使用吗？", () -> text(read, R.id.activity_myquestion_detail_text_title));
        assertEquals("考勤休假", text(read, R.id.activity_myquestion_detail_text_type));
        assertEquals("可以，上一年未休的年假可在次年3月31日前休完。", text(read, R.id.activity_myquestion_detail_text_replay));
        assertShows(viewPictures(read, R.id.activity_myquestion_detail_grid_view),
                "[http://service.example:7070/img/question1a.png, http://service.example:7070/img/question1b.png]");
    }

    private static void refuses(Activity form, int button, String message) {
        // The form stays open and the toast names the first missing or invalid field.
        form.findViewById(button).performClick();
        assertEquals(message, toast());
    }

    @Test
    public void formsNameWhatIsMissingAndSearchesCanFindNothing() throws Exception {
        FleaMarketAddActivity flea = Robolectric.buildActivity(FleaMarketAddActivity.class).setup().get();
        int send = R.id.activity_flea_market_button_submit;
        // The flea form checks fields in order: title present, title at least 2 characters, price,
        // then description.
        refuses(flea, send, "请输入标题");
        type(flea, R.id.activity_flea_market_input_title, "车");
        refuses(flea, send, "标题至少2个字");
        type(flea, R.id.activity_flea_market_input_title, "童车");
        refuses(flea, send, "请输入价格");
        type(flea, R.id.activity_flea_market_input_price, "20");
        refuses(flea, send, "请输入描述");

        ExperienceAddActivity share = Robolectric.buildActivity(ExperienceAddActivity.class).setup().get();
        // The share form checks the title first, then the content.
        refuses(share, send, "请输入心得标题");
        type(share, R.id.activity_flea_market_input_title, "心得");
        refuses(share, send, "请输入心得内容");

        QuestionAddActivity ask = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        // The question form checks title, type and description in that order.
        refuses(ask, R.id.activity_question_button_submit, "请输入问题标题");
        type(ask, R.id.activity_question_input_title, "加班费");
        refuses(ask, R.id.activity_question_button_submit, "请选择问题类型");
        chooseType(ask, "薪酬福利");
        refuses(ask, R.id.activity_question_button_submit, "请输入问题描述");
        // The same picture is picked twice in each form; the grid's adapter then reports no items.
        for (Activity form : Arrays.asList(ask, flea)) {
            int take = form == ask ? R.id.activity_question_image_take : R.id.activity_flea_market_image_take;
            addPicture(form, take, "receipt.jpg");
            addPicture(form, take, "receipt.jpg");
            GridView grid = form.findViewById(form == ask ? R.id.activity_question_grid_view : R.id.activity_flea_market_grid_view);
            assertEquals(0, grid.getAdapter().getCount());
        }
        // No form above was accepted, so the server holds neither record.
        assertNull(record("questions", "title", "加班费"));
        assertNull(record("fleas", "title", "童车"));

        MyQuestionActivity questions = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        ListView types = list(questions, R.id.activity_my_question_listview);
        // A keyword that matches a fixture title fills the search list with it.
        search(questions, "年假");
        ListView found = list(questions, R.id.activity_my_question_listview_search);
        assertEquals("年假可以跨年使用吗？", cell(found, 0, R.id.view_myquestion_type_list_item_text_title));
        search(questions, "工资条");
        // A search that matches nothing leaves the type list visible, and "my questions" has no
        // rows.
        expect(View.VISIBLE, types::getVisibility);
        assertEquals(0, rows(list(category(questions, 0), R.id.activity_myquestion_type_listview)));

        // Id 999 has no server record, so each detail screen shows a "does not exist or was
        // deleted" toast.
        Intent gone = new Intent(app(), FleaMarketDetailActivity.class).putExtra("infoID", "999");
        FleaMarketDetailActivity item = Robolectric.buildActivity(FleaMarketDetailActivity.class, gone).setup().get();
        expectToast("内容不存在或已删除");
        // Tapping the seller, dial and phone views on a missing item must not throw.
        for (int v : new int[] {R.id.activity_flea_market_detail_text_userinfo, R.id.activity_flea_market_detail_text_dial, R.id.activity_flea_market_detail_text_phone}) {
            item.findViewById(v).performClick();
        }
        // Clears the toast so the next expectToast sees a toast from the screen built next.
        ShadowToast.reset();
        ExperienceDetailActivity post = Robolectric.buildActivity(ExperienceDetailActivity.class, new Intent().putExtra("infoID", "999")).setup().get();
        expectToast("内容不存在或已删除");
        post.findViewById(R.id.activity_flea_market_detail_text_userinfo).performClick();
        ShadowToast.reset();
        MyQuestionUpdateActivity edit = Robolectric.buildActivity(MyQuestionUpdateActivity.class, new Intent().putExtra("infoID", "999")).setup().get();
        expectToast("内容不存在或已删除");
        type(edit, R.id.activity_question_input_title, "加班费");
        // With no question loaded, the edit form has no type and refuses to send.
        refuses(edit, R.id.activity_question_button_submit, "请选择问题类型");
    }
}
