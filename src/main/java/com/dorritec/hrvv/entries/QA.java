/*
 * Response whose datas wraps a list of question and answer pairs, each with an id.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class QA extends Result {

    public QAData datas;

    public class QAData {
        public List<QADetail> questions;
    }

    public class QADetail {
        public String id;
        public String question;
        public String answer;
    }
}
