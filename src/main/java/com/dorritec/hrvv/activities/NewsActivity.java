/*
 * Shows a paged, searchable news list. Search, clear, pull-down and pull-up each set currentType,
 * currentPageNumber and currentCondition and then call getDataTask. getDataTask builds the query
 * and hands a NewsSearchPerformer to LocalSearchEngine. Answers come back through the listener
 * registered in onResume, which on the UI thread replaces the list or appends a page according to
 * currentType, and which undoes a pull-up's page step when the request fails. Tapping a row opens
 * MessageDetailActivity with the ids of all loaded items and the tapped position.
 */
package com.dorritec.hrvv.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.NewsAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.NewsSearchPerformer;
import com.dorritec.hrvv.entries.News;
import com.dorritec.hrvv.entries.NewsList;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.view.pulltorefresh.PullToRefreshBase;
import com.dorritec.hrvv.view.pulltorefresh.PullToRefreshListView;
import com.dorritec.hrvv.views.AbstractActivity;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.MessageType;
import com.dorritec.hrvv.views.SearchInputView;

import java.util.ArrayList;

public class NewsActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

  /**
   * Kind of the pending request. onResults uses it to choose between replacing and appending, and
   * a failure rolls back currentPageNumber only for TYPE_PULLUP.
   */
  private static final int TYPE_NORMAL = 0;
  private static final int TYPE_PULLDOWN = 1;
  private static final int TYPE_PULLUP = 2;

  private PullToRefreshListView listView;
  private NewsAdapter adapter;
  private NewsList result;
  /**
   * Assigned only by setupData, so it stays null when that found no network.
   */
  private Dialog dialog;

  private int currentType;
  /**
   * 1-based page sent as pageNumber; pull-up advances it before its request.
   */
  private int currentPageNumber;
  /**
   * Search text sent as condition; an empty string means no filter.
   */
  private String currentCondition;

  public NewsActivity() {
    super(R.layout.activity_news);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    currentType = TYPE_NORMAL;
    currentPageNumber = 1;
    currentCondition = "";

    setupAdapter();
    // Starts the first page load; its answer reaches the listener registered in onResume.
    setupData();
  }

  /*
   * (non-Javadoc)
   * @see com.dorritec.hrvv.views.AbstractActivity#initComponents()
   */
  @Override
  protected void initComponents() {
    // search input
    SearchInputView input = findView(R.id.activity_news_input);
    input.setBackground(R.color.app_white);
    input.setInputBackground(R.drawable.clearable_edittext_line_background);
    input.updateHint(getString(R.string.news_input_hint));
    input.setOnSearchListener(new SearchInputView.OnSearchListener() {

      @Override
      public void onSearch(View view, String value, int type) {
        // A new search starts again from page 1 and replaces the list.
        currentCondition = value;
        currentType = TYPE_NORMAL;
        currentPageNumber = 1;
        setupData();
      }

      @Override
      public void onMediaTypeSelected(View view, int type) {

      }

      @Override
      public void onClear(View view) {
        currentCondition = "";
        currentType = TYPE_NORMAL;
        currentPageNumber = 1;
        // Reloads the first page, without the loading dialog that setupData shows.
        getDataTask();
      }
    });

    // listView
    listView = findView(R.id.activity_news_list_tree);
    listView.setOnItemClickListener(this);
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull header shows the current date and time in abbreviated form as the last update.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // getDataTask turns this into page 1 with an empty condition, so pull-down also drops an
        // active search text.
        currentType = TYPE_PULLDOWN;
        getDataTask();

      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        refreshView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_refreshing_label));
        // The page is advanced before the request; onResults and onErrored step it back when the
        // request fails.
        currentPageNumber++;
        currentType = TYPE_PULLUP;
        getDataTask();

      }
    });
  }

  /**
   * 1. 验证网络是否可用
   * 2. 弹出loading框
   * 3. 执行网络请求
   */
  private void setupData() {
    // validate network
    if (NetworkManager.instance().isDataUp()) {
      // dialog
      dialog = HrvvProgressDialog.create(this);
      dialog.show();

      getDataTask();
    } else {
      // When offline, no request is made, and only a toast is shown.
      UIUtils.showShortMessage(this, R.string.toast_error_not_connected);
    }
  }

  private void setupAdapter() {
    // The guard makes the adapter and its list binding happen once.
    if (adapter == null) {
      adapter = new NewsAdapter(this);
      listView.setAdapter(adapter);
    }
  }

  /*
   * (non-Javadoc)
   * @see com.dorritec.hrvv.views.AbstractActivity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();

    LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

      @Override
      public void onResults(SearchPerformer performer, Object data) {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // dismiss dialog
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }

            // The engine's data is cast to NewsList and kept in result.
            result = (NewsList) data;
            if (result.code == 0) {
              if (result.datas != null && result.datas.pageData != null) {
                int totalCount = result.datas.totalCount;
                // The page size of 10 must match getDataTask. For example, 25 items give ceil(2.5)
                // = 3 pages, so pulling up for page 4 only stops the refresh spinner.
                int number = (int) Math.ceil((float) totalCount / 10);
                if (currentType == TYPE_PULLUP && currentPageNumber > number) {
                  listView.onRefreshComplete();
                  return;
                }

                // Pull-down and normal loads replace the list with the page, while pull-up appends
                // it.
                if (currentType == TYPE_PULLDOWN) {
                  adapter.setAdapter(result.datas.pageData);
                } else if (currentType == TYPE_PULLUP) {
                  adapter.addList(result.datas.pageData);
                } else {
                  adapter.setAdapter(result.datas.pageData);
                }
              }
            } else {
              // On a server error a pull-up page is handed back, so the next pull asks for the
              // same page. For example, a failed page 3 resets the counter to 2, and the next
              // pull-up asks for page 3 again.
              if (currentType == TYPE_PULLUP) {
                currentPageNumber--;
              }
              UIUtils.showShortMessage(getApplicationContext(), result.info);
            }
            // Ends the refresh animation on every path that did not return early.
            listView.onRefreshComplete();
          }
        });
      }

      @Override
      public void onFinished(long duration) {}

      @Override
      public void onErrored() {
        runOnUiThread(new Runnable() {

          @Override
          public void run() {
            // dismiss dialog
            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }
            // Same rollback as in onResults, for a request that failed without an answer.
            if (currentType == TYPE_PULLUP) {
              currentPageNumber--;
            }
            UIUtils.showShortMessage(getApplicationContext(), R.string.toast_error_get_message);
            listView.onRefreshComplete();
          }
        });
      }

    });
  }

  /**
   * 按当前条件和页码请求新闻列表
   */
  private void getDataTask() {
    // Pull-down always reloads the first page of the unfiltered list.
    if (currentType == TYPE_PULLDOWN) {
      currentPageNumber = 1;
      currentCondition = "";
    }
    // The condition is URL-encoded into the query.
    String params = "?companyId=" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid") + "&condition="
        + Uri.encode(currentCondition) + "&pageNumber=" + currentPageNumber + "&pageSize=" + 10;
    LocalSearchEngine.instance().performSearch(new NewsSearchPerformer(params));
  }

  /* (non-Javadoc)
   * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Hands over the ids of every loaded item with the tapped position, so the detail screen can
    // move between them.
    Intent i = new Intent(this, MessageDetailActivity.class);
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("hrvv.action.to.detail.ids", getIds());
    bundle.putInt("hrvv.action.to.detail.position", position);
    bundle.putSerializable("hrvv.action.to.detail.type", MessageType.NEWS);
    i.putExtras(bundle);
    startActivity(i);
  }

  /**
   * 
   * @return 当前列表中所有新闻的id
   */
  private ArrayList<String> getIds() {
    // Ids are turned into strings in adapter order; with nothing loaded the list is empty.
    ArrayList<String> ids = new ArrayList<String>();
    if (adapter.getCount() > 0) {
      for (News news : adapter.getNews()) {
        ids.add(news.id + "");
      }
    }
    return ids;
  }
}
