/*
 * Turns each row of the manage layout into a button that opens either a learning list or the
 * course tab screen.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class TrainningManageActivity extends AbstractActivity {

    public TrainningManageActivity() {
        super(R.layout.activity_trainning_manage);
    }

    /**
     * The first two rows open TrainningManagerSystemActivity on the learning tasks (1) and the training
     * courses (2); the last one opens the course tabs.
     */
    @Override
    protected void initComponents() {
        ViewGroup items = findView(R.id.activity_trainning_manage_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Type is the child index plus one. Every row after the second (type 3 and up) opens
            // the course tabs.
            final int type = i + 1;
            items.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (type <= 2) {
                        intent = new Intent(TrainningManageActivity.this, TrainningManagerSystemActivity.class);
                        // TrainningManagerSystemActivity reads this key, and its value picks that
                        // screen's title.
                        intent.putExtra("hrvv.action.trainning.to.book", type);
                    } else {
                        intent = new Intent(TrainningManageActivity.this, TrainningManagerCourseActivity.class);
                    }
                    startActivity(intent);
                }
            });
        }
    }

}
