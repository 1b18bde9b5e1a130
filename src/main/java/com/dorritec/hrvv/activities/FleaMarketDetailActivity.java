/*
 * Shows one flea-market listing read-only. onCreate takes the listing id from the "infoID" extra
 * and requests its detail. On a reply with code 0, setupData fills the text views, the poster's
 * avatar and the picture grid, and keeps the listing in the detail field. The click handlers read
 * that field and the picture list, so they act only after a successful load. Tapping a phone opens
 * the dialer, tapping the poster info opens UserInfoActivity, and tapping a picture opens
 * PhotoViewActivity. A non-zero code shows the server's message, and a transport error shows a
 * network-error notice.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.FleaImageAdapter;
import com.dorritec.hrvv.entries.FleaMarketDetailInfo;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.FleaMarketManager;
import com.dorritec.hrvv.param.GetFleaDetailParam;
import com.dorritec.hrvv.utils.ImageLoader;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.views.AbstractActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FleaMarketDetailActivity extends AbstractActivity {

    private TextView textTitle, textTime, textPrice, textDesc, textContact, textPhone;
    private TextView textUserName, textUserInfo, textDepart, textPostByPhone,dialPhone;

    private GridView gridView;

    private FleaImageAdapter adapter;
    private List<String> images;

    private String fleaId;

    private ImageView imageUserIcon;

    /**
     * Null until a successful load; every handler that reads it checks for null first.
     */
    private FleaMarketDetailInfo.FleaMarketDetail detail;

    public FleaMarketDetailActivity() {
        super(R.layout.activity_flea_market_detail);
    }

    @Override
    protected void initComponents() {
        textTitle = findView(R.id.activity_flea_market_detail_text_title);
        textTime = findView(R.id.activity_flea_market_detail_text_time);
        gridView = findView(R.id.activity_flea_market_detail_grid_view);
        textPrice = findView(R.id.activity_flea_market_detail_text_price);
        textDesc = findView(R.id.activity_flea_market_detail_text_desc);
        textContact = findView(R.id.activity_flea_market_detail_text_contact);
        textPhone = findView(R.id.activity_flea_market_detail_text_phone);

        textUserName = findView(R.id.activity_flea_market_detail_text_username);
        imageUserIcon = findView(R.id.activity_flea_market_detail_image_icon);
        textUserInfo = findView(R.id.activity_flea_market_detail_text_userinfo);
        textDepart = findView(R.id.activity_flea_market_detail_text_depart);
        textPostByPhone = findView(R.id.activity_flea_market_detail_text_postby_phone);

        textUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPeopleUI();
            }
        });
        dialPhone = findView(R.id.activity_flea_market_detail_text_dial);
        dialPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads detail, which is set only after a successful load, so a tap before that
                // does nothing.
                if (detail != null) {
                    dialPhone(detail.cellphone);
                }
            }
        });
        // The phone text dials the same cellphone number as the dial button.
        textPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    dialPhone(detail.cellphone);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only when the listing has pictures, so taps on an empty grid
                // are ignored.
                if (adapter != null) {
                    String item = (String) adapter.getItem(position);
                    Intent i = new Intent(FleaMarketDetailActivity.this, PhotoViewActivity.class);
                    // Copies the pictures into an ArrayList because putStringArrayListExtra takes
                    // only that type, and images is an Arrays.asList view. The whole list is sent,
                    // not just the tapped item.
                    ArrayList<String> tempArray = new ArrayList<>(images);
                    i.putStringArrayListExtra("hrvv.intent.flea.to.show.images", tempArray);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Builds a People record from the poster fields of the loaded listing so UserInfoActivity can
     * show the poster. Before a successful load there is no listing, and a tap does nothing.
     */
    private void showPeopleUI() {
        if (detail == null) {
            return;
        }
        // Only the poster fields are copied; other People fields keep their defaults.
        People people = new People();
        people.userId = detail.loginId;
        people.userName = detail.postedby;
        people.photo = detail.postPhoto;
        people.deptName = detail.postDeptName;
        people.cellphone = detail.cellphone;

        Intent i = new Intent(FleaMarketDetailActivity.this, UserInfoActivity.class);
        i.putExtra("hrvv.intent.contact.to.user.info", people);
        startActivity(i);
    }

    /**
     * Also stores the listing, which is what enables the click handlers set up in initComponents.
     */
    private void setupData(FleaMarketDetailInfo.FleaMarketDetail detail) {
        this.detail = detail;

        textTitle.setText(detail.title);
        textTime.setText(TimeUtils.getTimeFormString(this, detail.insertTime));
        // Appends the currency suffix string to the raw price text, so a price of "50" shows as
        // "50" followed by that suffix.
        textPrice.setText(detail.price + getResources().getString(R.string.flea_market_add_yuan));
        textDesc.setText(detail.description);
        textContact.setText(detail.contact);
        textPhone.setText(detail.cellphone);

        textUserName.setText(detail.postedby);
        ImageLoader.getInstance().displayImage(detail.postPhoto, imageUserIcon,
                getResources().getDimensionPixelSize(R.dimen.user_info_flea_header_w));

        textDepart.setText(detail.postDeptName);
        // Shows the poster's own cellphone, while dialing uses the listing's contact cellphone.
        textPostByPhone.setText(detail.postCellphone);

        // picture is a comma-separated list, so "a.jpg,b.jpg" gives two grid items. With a null or
        // empty value, images and adapter stay null and the grid stays unset.
        if (!StringUtils.isNullOrEmpty(detail.picture)) {
            String[] pics = detail.picture.split(",");
            images = Arrays.asList(pics);
            adapter = new FleaImageAdapter(this, images, R.layout.view_flea_image_item);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is passed to the request as-is, even when the extra is missing and it is null.
        fleaId = getIntent().getStringExtra("infoID");

        loadDetailData();
    }

    private void loadDetailData() {
        GetFleaDetailParam param = new GetFleaDetailParam();
        param.fleaId = fleaId;
        FleaMarketManager.getFleaMarketDetail(param,
                new ContentListener<FleaMarketDetailInfo>() {
                    @Override
                    public void onSuccess(FleaMarketDetailInfo result) {
                        // Code 0 marks success; any other code carries a message in info.
                        if (result.code == 0) {
                            setupData(result.datas);
                        } else {
                            showShortToast(result.info);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, String errorMessage) {
                        showErrorNetWork();
                    }
                });
    }

    private void dialPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Uri uri = Uri.parse("tel:" + phone);
        Intent i = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(i);
    }

}
