/*
 * Shows one information item and lets the user act on it. The type, ID and request key come from
 * the launching Intent and feed both the detail request and every action: setupParams builds the
 * same user, company and item map each time, and the type decides which buttons show. Each action
 * registers a listener on the shared LocalSearchEngine, shows the progress dialog and starts a
 * performer. The reply comes back through onActionResult, which disables the button of a one-time
 * action on success.
 */
package com.dorritec.hrvv.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.engines.ComplexSearchPerformer;
import com.dorritec.hrvv.engines.DoNoticeJoinSearchPerformer;
import com.dorritec.hrvv.engines.DoPraizeSearchPerformer;
import com.dorritec.hrvv.engines.IKnowSearchPerformer;
import com.dorritec.hrvv.engines.LocalSearchEngine;
import com.dorritec.hrvv.engines.ReviewSearchPerformer;
import com.dorritec.hrvv.entries.Comment;
import com.dorritec.hrvv.entries.IKnow;
import com.dorritec.hrvv.entries.Info;
import com.dorritec.hrvv.entries.NoticeJoin;
import com.dorritec.hrvv.entries.Praize;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.search.SearchManagerListener;
import com.dorritec.hrvv.search.SearchPerformer;
import com.dorritec.hrvv.search.WebSearchPerformer;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.NetworkManager;
import com.dorritec.hrvv.utils.StringUtils;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.TitleView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One notice, news item, policy, activity, manual or learning task ("infoType"), identified by
 * "infoID" sent under the request key "infoKeyID". The page is loaded and shown by
 * BaseInfoDetailActivity; this screen adds like, comment, "I know" and join, each offered only for
 * the types its endpoint serves.
 */
public class InfoDetailActivity extends BaseInfoDetailActivity implements View.OnClickListener {

    /**
     * Types whose like and comment buttons are shown; any other type, including learnTask and a
     * null type, hides both.
     */
    private static final List<String> PRAIZE_TYPES = Arrays.asList("activity", "notice", "news", "policy", "manual");
    /**
     * Only these two types show the join button.
     */
    private static final List<String> JOIN_TYPES = Arrays.asList("activity", "notice");

    /**
     * Chooses the header title and which buttons show, and is passed to every performer.
     */
    private String infoType;
    private String infoID;
    /**
     * Not a value but the JSON key under which infoID is sent; see setupParams.
     */
    private String infoKeyID;

    private Button buttonLike;
    private Button buttonComment;
    private Button buttonKnow;
    private Button buttonJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which already starts the detail request.
        infoType = getIntent().getStringExtra(ExtraConstants.EXTRA_INFO_TYPE);
        infoID = getIntent().getStringExtra(ExtraConstants.EXTRA_INFO_ID);
        infoKeyID = getIntent().getStringExtra(ExtraConstants.EXTRA_INFO_KEY_ID);
        super.onCreate(savedInstanceState);
        // The caller may pass the listing entry; when it does, its title fills titleTv at once,
        // and when it is absent nothing is changed here.
        Info.InfoDataDetail info = (Info.InfoDataDetail) getIntent().getSerializableExtra(
                ExtraConstants.EXTRA_INFO_NEW_KEY_ID);
        if (info != null) {
            titleTv.setText(info.title);
        }
    }

    /**
     * The page of this screen is the base page plus the action bar.
     */
    @Override
    public void setContentRootView(int layoutResId) {
        // The argument is ignored, so whatever layout the base class asks for, this screen's
        // layout is used.
        super.setContentRootView(R.layout.activity_info_detail);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        TitleView titleView = findView(R.id.activity_info_detail_title);
        titleView.setTitleText(typeTitle());

        buttonLike = findView(R.id.activity_info_detail_button_like);
        buttonComment = findView(R.id.activity_info_detail_button_comment);
        buttonKnow = findView(R.id.activity_info_detail_button_know);
        buttonJoin = findView(R.id.activity_info_detail_button_join);
        buttonLike.setOnClickListener(this);
        buttonComment.setOnClickListener(this);
        buttonKnow.setOnClickListener(this);
        buttonJoin.setOnClickListener(this);

        // One type test governs both like and comment, so they always show or hide together; the
        // know button stays visible for every type and only its wording changes, to the learned
        // text for learnTask.
        boolean praize = PRAIZE_TYPES.contains(infoType);
        buttonLike.setVisibility(praize ? View.VISIBLE : View.GONE);
        buttonComment.setVisibility(praize ? View.VISIBLE : View.GONE);
        buttonJoin.setVisibility(JOIN_TYPES.contains(infoType) ? View.VISIBLE : View.GONE);
        buttonKnow.setText("learnTask".equals(infoType) ? R.string.info_detail_learned : R.string.info_detail_know);
    }

    /**
     * Comparing each literal to infoType keeps a null type from throwing; any unlisted type, for
     * example manual or null, falls back to the training system title.
     */
    private int typeTitle() {
        if ("notice".equals(infoType)) {
            return R.string.main_notification;
        } else if ("news".equals(infoType)) {
            return R.string.main_news;
        } else if ("policy".equals(infoType)) {
            return R.string.main_policy;
        } else if ("activity".equals(infoType)) {
            return R.string.activity;
        } else if ("learnTask".equals(infoType)) {
            return R.string.learntask;
        }
        return R.string.trainning_system;
    }

    @Override
    public void executeGetDetailTask() {
        // Without a data connection only a toast is shown, and neither a request nor a dialog
        // starts.
        if (NetworkManager.instance().isDataUp()) {
            dialog = HrvvProgressDialog.create(this, false);
            dialog.show();
            // Sends the same parameter map the actions use, with the type telling the performer
            // which kind of item to load.
            LocalSearchEngine.instance().performSearch(
                    new ComplexSearchPerformer(JsonUtils.toJson(setupParams()), infoType));
        } else {
            showShortToast(R.string.toast_error_not_connected);
        }
    }

    @Override
    public void onClick(View v) {
        // Like, know and join send only the common parameters; comment first asks for text in a
        // dialog and adds it as content.
        switch (v.getId()) {
        case R.id.activity_info_detail_button_like:
            performAction(new DoPraizeSearchPerformer(JsonUtils.toJson(setupParams()), infoType));
            break;
        case R.id.activity_info_detail_button_comment:
            showCommentDialog();
            break;
        case R.id.activity_info_detail_button_know:
            performAction(new IKnowSearchPerformer(JsonUtils.toJson(setupParams()), infoType));
            break;
        case R.id.activity_info_detail_button_join:
            performAction(new DoNoticeJoinSearchPerformer(JsonUtils.toJson(setupParams()), infoType));
            break;
        default:
            break;
        }
    }

    private void showCommentDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.info_detail_comment_hint);
        new AlertDialog.Builder(this).setTitle(R.string.info_detail_comment).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.info_detail_comment_send, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Trimmed so text of only spaces counts as empty; an AlertDialog closes
                        // after its button is pressed, so on empty input the user has to open it
                        // again.
                        String content = input.getText().toString().trim();
                        if (StringUtils.isNullOrEmpty(content)) {
                            showShortToast(R.string.info_detail_comment_empty);
                            return;
                        }
                        Map<String, String> params = setupParams();
                        // content is added to a fresh common map, so the request carries loginId,
                        // companyId, the item key and the text.
                        params.put("content", content);
                        performAction(new ReviewSearchPerformer(JsonUtils.toJson(params), infoType));
                    }
                }).show();
    }

    /**
     * The shared search listener is taken over for the action; the page itself is already shown by
     * then.
     */
    private void performAction(WebSearchPerformer performer) {
        // Checked before the listener is swapped, so without a connection the current listener is
        // left as it was.
        if (!NetworkManager.instance().isDataUp()) {
            showShortToast(R.string.toast_error_not_connected);
            return;
        }
        // Registered before the search starts, so the listener is in place before the reply can
        // arrive.
        setupActionListener();
        // A new dialog replaces the field on each action; dismissDialog in the listener closes it.
        dialog = HrvvProgressDialog.create(this, false);
        dialog.show();
        LocalSearchEngine.instance().performSearch(performer);
    }

    private void setupActionListener() {
        LocalSearchEngine.instance().registerListener(new SearchManagerListener() {

            @Override
            public void onResults(SearchPerformer performer, final Object obj) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Every reply closes the dialog; a reply that is not a Result gets no
                        // further handling.
                        dismissDialog();
                        if (obj instanceof Result) {
                            onActionResult((Result) obj);
                        }
                    }
                });
            }

            @Override
            public void onFinished(long token) {
            }

            @Override
            public void onErrored() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        showErrorNetWork();
                    }
                });
            }
        });
    }

    private void onActionResult(Result result) {
        // A nonzero code means the server refused; its message is shown and all buttons stay as
        // they were, so the user can try again.
        if (result.code != 0) {
            showShortToast(result.info);
            return;
        }
        // The reply's class tells which action it answers. Like, know and join are disabled on
        // success so they are not sent twice from this screen; comment stays enabled so more
        // comments can be posted.
        if (result instanceof Praize) {
            buttonLike.setEnabled(false);
            showShortToast(R.string.info_detail_like_success);
        } else if (result instanceof Comment) {
            showShortToast(R.string.info_detail_comment_success);
        } else if (result instanceof IKnow) {
            buttonKnow.setEnabled(false);
            showShortToast(R.string.info_detail_know_success);
        } else if (result instanceof NoticeJoin) {
            buttonJoin.setEnabled(false);
            showShortToast(R.string.info_detail_join_success);
        }
    }

    private Map<String, String> setupParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The stored IDs are read as longs and turned into text by string concatenation; a user ID
        // of 42 is sent as "42".
        params.put("loginId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.userid"));
        params.put("companyId", "" + ConfigurationManager.instance().getLong("hrvv.prefs.companyid"));
        // With key k and ID 7 the map holds loginId, companyId and k=7; a new map is built on each
        // call, so the content added for a comment never reaches later requests.
        params.put(infoKeyID, infoID);
        return params;
    }
}
