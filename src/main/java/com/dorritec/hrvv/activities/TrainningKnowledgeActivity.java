package com.dorritec.hrvv.activities;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class TrainningKnowledgeActivity extends AbstractActivity {

    public TrainningKnowledgeActivity() {
        super(R.layout.activity_trainning_knowledge);
    }

}
