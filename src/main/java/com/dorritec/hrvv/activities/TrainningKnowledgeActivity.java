/*
 * Turns each row of the books layout into a button that opens TrainningSystemActivity on the
 * matching manual book number.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.views.AbstractActivity;

public class TrainningKnowledgeActivity extends AbstractActivity {

    public TrainningKnowledgeActivity() {
        super(R.layout.activity_trainning_knowledge);
    }

    /**
     * The rows are the manual books 1 to 5 in order; each opens TrainningSystemActivity on its book.
     */
    @Override
    protected void initComponents() {
        ViewGroup books = findView(R.id.activity_trainning_knowledge_books);
        for (int i = 0; i < books.getChildCount(); i++) {
            // Book number is the child index plus one, so the third row sends 3. The row count
            // comes from the layout, not a constant.
            final int book = i + 1;
            books.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TrainningKnowledgeActivity.this, TrainningSystemActivity.class);
                    // TrainningSystemActivity reads this key, defaulting to 1 when it is missing.
                    intent.putExtra("hrvv.action.trainning.to.book", book);
                    startActivity(intent);
                }
            });
        }
    }

}
