/*
 * Binds Course items into list rows, hiding each optional label whose field is empty, and shows an
 * accept area only when the adapter was built with type 1. Tapping accept sends a JoinRefuseParam
 * through CompanyManager while one shared progress dialog is shown. On a success code the owning
 * fragment is asked to fetch its course list again; other outcomes show a short message. Taps on
 * the whole row go to onItemClick, which is empty here so a subclass can override it.
 */
package com.dorritec.hrvv.adapters;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.Course;
import com.dorritec.hrvv.entries.Result;
import com.dorritec.hrvv.fragments.TrainningCourseFragment;
import com.dorritec.hrvv.http.CompanyManager;
import com.dorritec.hrvv.http.ContentListener;
import com.dorritec.hrvv.param.JoinRefuseParam;
import com.dorritec.hrvv.utils.JsonUtils;
import com.dorritec.hrvv.utils.TimeUtils;
import com.dorritec.hrvv.utils.UIUtils;
import com.dorritec.hrvv.views.AbstractAdapter;
import com.dorritec.hrvv.views.HrvvProgressDialog;
import com.dorritec.hrvv.views.ViewHolder;

import java.util.List;

public class TranningCourseAdapter extends AbstractAdapter<Course> {

    private TrainningCourseFragment trainningCourseFragment;

    /**
     * One progress dialog for the whole adapter, created in the constructor; it is shown when an
     * accept request starts and dismissed first thing in both the success and error callbacks.
     */
    private Dialog dialog;
    /**
     * Fixed at construction and read on every bind to decide whether the accept area is visible.
     */
    private int type;

    /**
     * @param type 类型，为 1 时显示接受按钮
     */
    public TranningCourseAdapter(Context context, TrainningCourseFragment trainningCourseFragment,final int type, List<Course> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        dialog = HrvvProgressDialog.create(context);
        this.trainningCourseFragment = trainningCourseFragment;
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, final Course item, int position) {

        View view = holder.getView(R.id.item_company_course_layout_container);

        // Listeners are set again on each bind because rows are recycled; each new listener
        // captures the current item, so a tap acts on the course now bound to the row, not an
        // earlier one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });

        holder.setText(R.id.item_company_course_title, item.title);

        holder.setText(R.id.item_company_course_desc, item.overview);

        holder.setText(R.id.item_company_course_time, TimeUtils.getTimeFormString(context, item.insertTime));

        holder.setImageByUrl(R.id.item_company_course_image, item.thumb);

        TextView textTitle = holder.getView(R.id.item_company_course_layout_title);
        // Each optional label is either filled or set GONE on every bind, so a recycled row never
        // keeps text or visibility from the course it showed before.
        if (!TextUtils.isEmpty(item.classInfoTitle)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(context.getResources().getString(R.string.trainning_course_layout_title, item.classInfoTitle));
        } else {
            textTitle.setVisibility(View.GONE);
        }

        TextView textTeacher = holder.getView(R.id.item_company_course_layout_teacher);
        if (!TextUtils.isEmpty(item.teacher)) {
            textTeacher.setVisibility(View.VISIBLE);
            textTeacher.setText(context.getResources().getString(R.string.trainning_course_teacher, item.teacher));
        } else {
            textTeacher.setVisibility(View.GONE);
        }

        TextView textTime = holder.getView(R.id.item_company_course_layout_time);
        // The time line is hidden only when both ends are empty; if just one is set it still
        // shows, e.g. start "9:00" with an empty end gives "9:00 -- ".
        if (TextUtils.isEmpty(item.startTime) && TextUtils.isEmpty(item.endTime)) {
            textTime.setVisibility(View.GONE);
        } else {
            textTime.setVisibility(View.VISIBLE);
            textTime.setText(context.getResources().getString(R.string.trainning_course_time, item.startTime + " -- " + item.endTime));
        }
        TextView textAddress = holder.getView(R.id.item_company_course_layout_address);
        if (!TextUtils.isEmpty(item.address)) {
            textAddress.setVisibility(View.VISIBLE);
            textAddress.setText(context.getResources().getString(R.string.trainning_course_address, item.address));
        } else {
            textAddress.setVisibility(View.GONE);
        }

        View layoutAccept = holder.getView(R.id.item_company_course_layout_accept);
        // Any type other than 1 hides the accept area; the button listener below is still
        // attached, but a GONE view receives no taps.
        if (type != 1) {
            layoutAccept.setVisibility(View.GONE);
        } else {
            layoutAccept.setVisibility(View.VISIBLE);
        }
        Button buttonAccept = holder.getView(R.id.item_company_course_button_accept);

        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //接受该培训
                join(item);
            }
        });

    }

    /**
     * Builds the request from the course id with type fixed at 1 for this accept path, then runs
     * it through CompanyManager with callbacks that report the outcome.
     */
    private void join(final Course course) {
        final JoinRefuseParam param = new JoinRefuseParam();
        param.classId = course.id;
        param.type = 1;

        // Shown before the call so it covers the whole request; the user sees it until either
        // callback dismisses it.
        dialog.show();
        CompanyManager.joinRefuseCourse(param, new ContentListener<Result>() {
            @Override
            public void onSuccess(Result result) {
                dialog.dismiss();
                // A code of 0 counts as success; any other code shows the server's info text and
                // leaves the list as it is.
                if (result.code == 0) {
                    UIUtils.showShortMessage(context, R.string.trainning_course_accept_success);
                    // Asks the owning fragment to fetch the course list again after a successful
                    // accept.
                    trainningCourseFragment.getTrainningCourseList();
                } else {
                    UIUtils.showShortMessage(context, result.info);
                }
            }

            @Override
            public void onError(Throwable throwable, String s) {
                dialog.dismiss();
                // A non-null error body is parsed as a Result to show its info; with no body, or
                // one that is not a Result, a generic message is shown instead.
                Result result = s != null ? JsonUtils.toObject(s, Result.class) : null;
                if (result != null) {
                    UIUtils.showShortMessage(context, result.info);
                } else {
                    UIUtils.showShortMessage(context, R.string.app_no_results_feedback);
                }
            }
        });
    }

    /**
     * 点击item
     * @param item
     */
    protected void onItemClick(Course item) {}

}
