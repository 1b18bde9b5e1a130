/*
 * Response whose datas lists MineRecruit entries alongside the shared code and info.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class MineRecruitResultInfo extends Result{

    public List<MineRecruit> datas;
}
