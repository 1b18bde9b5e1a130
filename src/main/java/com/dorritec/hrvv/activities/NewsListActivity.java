/*
 * Lists company news on top of BaseCompanyInfoListActivity, filling its list view and adapter
 * fields and starting its list task. initComponents reads the "infoType" extra and sets up the
 * title with a "more" action and an auto-loading list, then onCreate starts the first load. The
 * "more" action opens a popup whose one button asks the server to mark all news read and, on
 * success, marks the adapter's rows read. Each loaded page is appended to the adapter before the
 * base class updates the view, and a tap marks that row read and opens InfoDetailActivity.
 */
package com.dorritec.hrvv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.adapters.NewsListAdapter;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.http.NewsManager;
import com.dorritec.hrvv.param.ReadAllNewsParam;
import com.dorritec.hrvv.utils.DisplayUtil;
import com.dorritec.hrvv.views.PullToRefreshListView;
import com.dorritec.hrvv.views.TitleView;

public class NewsListActivity extends BaseCompanyInfoListActivity
{
	/**
	 * Kept as a field because the popup is anchored below it.
	 */
	private TitleView titleView;
	/**
	 * The popup now showing, or null once hidePopup has run.
	 */
	private PopupWindow popup;
	public NewsListActivity()
	{
		super(R.layout.activity_notice_list);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		executeGetInfoListTask(false);
	}
	@Override
	protected void initComponents()
	{
		// itemType is set here from the "infoType" extra; it is not set anywhere else in this
		// class.
		itemType = this.getIntent().getStringExtra("infoType");
		titleView = findView(R.id.activity_noticeList_title);
		titleView.setTitleText(getString(R.string.main_news));
		titleView.setOnTitleRightImgActionListener(R.drawable.more_normal, new TitleView.OnTitleRrightActionListener()
		{

			@Override
			public void onAction()
			{
				showPopMenu();
			}
		});
		mListView = (PullToRefreshListView)findViewById(R.id.pullLV_common_list_Container);
		mAdapter = new NewsListAdapter(this);
		mListView.setAdapter(mAdapter);
        mListView.setAutoLoadMore(true);//自动加载更多
        mListView.setFooterDividersEnabled(false);
        mListView.setDoRefreshOnUIChanged(true);
	}
    /**
     * 显示弹出菜单
     */
    protected void showPopMenu() {
        // A fresh popup is built on every tap of the "more" action.
        popup = newPopup();
        int x = DisplayUtil.getDisplayWidth(this);
        // The x offset is the full display width, so PopupWindow, which keeps the window on
        // screen, puts it at the right edge; the y offset pulls it 25 pixels up into the title.
        popup.showAsDropDown(titleView, x , -25);
    
   }
    
    /**
     * 隐藏显示菜单
     */
    private void hidePopup() {
        // Clearing the field makes a second call do nothing.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
    
    /**
     * 生成菜单对象
     */
    private PopupWindow newPopup() {
        PopupWindow popup = new PopupWindow(this);
        // A touch outside the popup closes it and clears the field; returning true consumes that
        // touch.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hidePopup();
                    handled = true;
                }
                return handled;
            }
        });
        
        popup.setTouchable(true);
        popup.setFocusable(true);
        // Outside-touchable is what lets touches outside the window reach the interceptor as
        // ACTION_OUTSIDE.
        popup.setOutsideTouchable(true);
        
        popup.setAnimationStyle(R.style.Animations_GrowFromTop);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.view_news_menu_type, null);
        // The view is measured once with no size limits right after inflation.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        setupMenuItem(view, R.id.view_news_menu_type_read_all);
        
        popup.setContentView(view);
        // A background drawable is needed for PopupWindow to handle outside touches on older
        // Android versions; a transparent one keeps the menu's own look.
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.app_transparent));
        popup.setWidth(getResources().getDimensionPixelSize(R.dimen.trainning_menu_width));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return popup;
    }
    private void setupMenuItem(View view,int id){
        Button button = (Button) view.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The request carries an empty parameter object; the popup stays open until the
                // server answers.
                ReadAllNewsParam param = new ReadAllNewsParam();
                NewsManager.getNewsAllRead(param, new ContentListener<Result>() {
                    
                    @Override
                    public void onSuccess(Result result) {
                        hidePopup();
                        // On success every row in the adapter is marked read without reloading,
                        // and the popup is hidden whatever the outcome.
                        if(result.code == 0){
                            ((NewsListAdapter)mAdapter).setReadStatus(true);
                            showShortToast(getResources().getString(R.string.read_success));
                        }else{
                            showShortToast(result.info);
                        }
                    }
                    
                    @Override
                    public void onError(Throwable throwable, String errorMessage) {
                        hidePopup();
                        showErrorNetWork();
                    }
                });
            }
        });
    }
	@Override
	public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list position includes header rows, so getActualClickPosition maps it to an index in
		// the shown (possibly filtered) list.
		Info.InfoDataDetail info = (Info.InfoDataDetail) mAdapter.getItem(getActualClickPosition(position));
		// Marks the row read locally and redraws it, so the list shows the change before the
		// detail screen opens.
		info.readStatus=1;
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, InfoDetailActivity.class);
		// The type and key name tell InfoDetailActivity which kind of item the id belongs to.
		intent.putExtra("infoType", "news");
		intent.putExtra("infoID", info.id);
		intent.putExtra("infoKeyID", "newsId");
		startActivity(intent);
	}
	

	@Override
	public void updataView(Info info)
	{
		// The new page is appended before the base class update runs, so the base class sees the
		// adapter with this page already in it.
		mAdapter.appendToList(info.datas.pageData);
		super.updataView(info);
	}
}
