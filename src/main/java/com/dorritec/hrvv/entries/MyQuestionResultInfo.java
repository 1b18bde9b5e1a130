/*
 * Response whose datas lists MyQuestionType entries alongside the shared code and info.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class MyQuestionResultInfo extends Result{

    public List<MyQuestionType> datas;

}
