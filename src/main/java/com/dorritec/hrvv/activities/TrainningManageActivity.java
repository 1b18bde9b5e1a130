package com.dorritec.hrvv.activities;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class TrainningManageActivity extends AbstractActivity {

    public TrainningManageActivity() {
        super(R.layout.activity_trainning_manage);
    }

}
