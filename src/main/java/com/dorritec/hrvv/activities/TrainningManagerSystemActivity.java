/*
 * Shows a pull-to-refresh list of learning-task items, loaded through BaseCompanyInfoListActivity.
 * The book extra from the launching intent (default 1) chooses the title. Tapping a row marks it
 * read locally and opens InfoDetailActivity on that task's id. Each page of results delivered to
 * updataView is appended to the adapter.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.NewsListAdapter;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class TrainningManagerSystemActivity extends BaseCompanyInfoListActivity {

    private TitleView vTitleView;

    public TrainningManagerSystemActivity() {
        super(R.layout.activity_trainning_system);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inherited field. The same "learnTask" string is sent as infoType when a row is tapped.
        itemType = "learnTask";

        // Defaults to 1 when the extra is missing. Values other than 1 or 2 leave the layout's
        // title unchanged.
        trainningManagerType = getIntent().getIntExtra("hrvv.action.trainning.to.book", 1);
        switch (trainningManagerType) {
            case 1:
                vTitleView.setTitleText(R.string.learntask);
                break;
            case 2:
                vTitleView.setTitleText(R.string.training_courses);
                break;
        }
    }

    @Override
    protected void initComponents() {

        vTitleView = (TitleView) findViewById(R.id.activity_company_title);
        mListView = (PullToRefreshListView) findViewById(R.id.activity_trainning_list_view);
        mAdapter = new NewsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setAutoLoadMore(true);
        mListView.setFooterDividersEnabled(false);
        mListView.setDoRefreshOnUIChanged(true);
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Info.InfoDataDetail info = mAdapter.mList
                .get(getActualClickPosition(position));
        // Marking the row read and notifying the adapter redraws it at once, before the detail
        // screen opens.
        info.readStatus = 1;
        mAdapter.notifyDataSetChanged();
        // InfoDetailActivity receives the item id and the key name "learnTaskId" that goes with
        // it.
        final Intent intent = new Intent(this, InfoDetailActivity.class);
        intent.putExtra("infoType", "learnTask");
        intent.putExtra("infoID", info.id);
        intent.putExtra("infoKeyID", "learnTaskId");
        startActivity(intent);
    }

    @Override
    public void updataView(Info info) {
        // Appends this page's items to the adapter before the base class handles the rest of the
        // update.
        mAdapter.appendToList(info.datas.pageData);
        super.updataView(info);
    }
}
