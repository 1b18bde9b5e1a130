/*
 * Provides an article toolbar that inflates its own layout of like, forward, comment and more
 * buttons, and only the more button acts in onClick. That button opens a bottom-anchored popup
 * with a hide-toolbar checkbox and a FontChangeView. The checkbox reads and writes the
 * "hrvv.prefs.article.tool.bar" preference, which also sets the toolbar's visibility at inflate.
 * The font view's plus and minus presses are forwarded to the OnToolBarListener. The popup field
 * is shared state: an outside touch, a checkbox change or detaching from the window dismisses it
 * through hidePopup.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.utils.UIUtils;

public class ArticleContentToolbar extends FrameLayout implements
        View.OnClickListener {

    private ImageButton buttonLike;
    private ImageButton buttonForward;
    private FrameLayout buttonComment;
    private ImageButton buttonMore;

    /**
     * Holds the popup currently shown, or null. hidePopup dismisses it and resets it to null, so
     * later calls do nothing.
     */
    private PopupWindow popup;

    /**
     * May be null; the font-size callbacks check it before forwarding.
     */
    private OnToolBarListener listener;

    public ArticleContentToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnToolBarListener(OnToolBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The four buttons come from this inflated layout, so the lookups below must run after it.
        inflate(getContext(), R.layout.view_article_content_tool_bar, this);

        // In the layout editor only the layout is inflated; the preference read and click wiring
        // run only at runtime.
        if (!isInEditMode()) {
            // A true preference means the user chose to hide the toolbar, so the view starts GONE;
            // false keeps it VISIBLE.
            setVisibility(ConfigurationManager.instance().getBoolean(
                    "hrvv.prefs.article.tool.bar") ? View.GONE : View.VISIBLE);

            buttonLike = (ImageButton) findViewById(R.id.view_tool_bar_button_like);
            buttonForward = (ImageButton) findViewById(R.id.view_tool_bar_button_forward);
            buttonComment = (FrameLayout) findViewById(R.id.view_tool_bar_layout_comment);
            buttonMore = (ImageButton) findViewById(R.id.view_tool_bar_button_more);

            // All four buttons route to onClick, but only the more button has an action there; the
            // others reach the default branch.
            buttonLike.setOnClickListener(this);
            buttonForward.setOnClickListener(this);
            buttonComment.setOnClickListener(this);
            buttonMore.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tool_bar_button_more:
                showMorePopup(v);
                break;
            default:
                break;
        }
    }

    private void showMorePopup(View v) {
        // The keyboard is closed using the clicked view's window token before the popup opens.
        hideSoftInput(v);

        // Each press builds a fresh popup with fresh listeners and stores it in the popup field.
        popup = newPopup();

        // The toolbar's height is the y offset, so with BOTTOM gravity the popup sits just above
        // the toolbar. For a 48px toolbar it is shown 48px up from the window's bottom edge.
        int y = getHeight();
        popup.showAtLocation(
                (View) findViewById(R.id.activity_article_content_toolbar),
                Gravity.BOTTOM, 0, y);
    }

    private PopupWindow newPopup() {
        // Creating popup
        PopupWindow popup = new PopupWindow(getContext());
        // Touches outside the popup close it and are consumed. Every other touch returns false so
        // the popup handles it normally.
        popup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hidePopup();
                    return true;
                }
                return false;
            }
        });

        popup.setTouchable(true);
        popup.setFocusable(true);
        // Being outside-touchable makes the window report ACTION_OUTSIDE to the interceptor above.
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.Animations_GrowFromRight);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating content
        View view = inflater.inflate(R.layout.dialog_article_content_tool_bar_more, null);
        // Measuring with UNSPECIFIED specs gives the content its natural size before it becomes
        // the popup's content.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        popup.setContentView(view);
        popup.setBackgroundDrawable(getResources()
                .getDrawable(R.color.app_background));
        // The popup spans the full width, and its height follows the inflated content.
        popup.setWidth(LayoutParams.MATCH_PARENT);
        popup.setHeight(LayoutParams.WRAP_CONTENT);

        setupCheckHide(view);

        setupFontSize(view);

        return popup;
    }

    /**
     * The view is final so the anonymous listener can pass the popup's content view to the toolbar
     * listener.
     */
    private void setupFontSize(final View view) {
        FontChangeView changeView = (FontChangeView) view
                .findViewById(R.id.dialog_article_content_more_check_font);
        changeView
                .setOnFontChangeListener(new FontChangeView.OnFontChangeListener() {

                    @Override
                    public void onPlus() {
                        // The listener field is read at click time, so a listener set after the
                        // popup opened still gets the event.
                        if (listener != null) {
                            listener.onSizePlus(view);
                        }
                    }

                    @Override
                    public void onMinus() {
                        if (listener != null) {
                            listener.onSizeMinus(view);
                        }
                    }
                });
    }

    private void setupCheckHide(View view) {
        CheckBox checkHide = (CheckBox) view
                .findViewById(R.id.dialog_article_content_more_check_hide);
        // The initial state is applied before the change listener is attached, so this setChecked
        // neither writes the preference nor dismisses the popup.
        checkHide.setChecked(ConfigurationManager.instance().getBoolean(
                "hrvv.prefs.article.tool.bar"));
        checkHide
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Checking writes true, shows a toast and hides this toolbar at once.
                        // Unchecking only writes false and leaves visibility unchanged here; the
                        // preference is read again on the next inflate.
                        if (isChecked) {
                            ConfigurationManager.instance()
                                    .setBoolean("hrvv.prefs.article.tool.bar",
                                            true);
                            UIUtils.showShortMessage(getContext(),
                                    R.string.article_toast_hide_bar);
                            setVisibility(View.GONE);
                        } else {
                            ConfigurationManager.instance()
                                    .setBoolean("hrvv.prefs.article.tool.bar",
                                            false);
                        }

                        // Either way the popup closes after the change.
                        hidePopup();
                    }
                });
    }

    private void hideSoftInput(View v) {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when a manager exists.
        if (inputManager != null)
        {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The null check and reset let outside touches, checkbox changes and detach call this in any
     * order without a double dismiss.
     */
    private void hidePopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is dismissed before the toolbar leaves its window, so it does not stay on
        // screen after the toolbar is gone.
        hidePopup();

        super.onDetachedFromWindow();
    }

    /**
     * In the font-size pair the view argument is the popup's content view.
     */
    public interface OnToolBarListener {
        /**
         * 增大文字大小
         * 
         * @param view
         */
        void onSizePlus(View view);

        /**
         * 减少文字大小
         * 
         * @param view
         */
        void onSizeMinus(View view);

        /**
         * 隐藏工具条
         * 
         * @param view
         * @param isHided
         */
        void onHideToolBar(View view, boolean isHided);
    }
}
