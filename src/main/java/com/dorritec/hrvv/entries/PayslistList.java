/*
 * Paged payslip response whose datas gives the page size, page number, total count and the
 * PayslipItem entries of that page.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class PayslistList extends Result {

    public PayslistListResult datas;

    public class PayslistListResult{
        public int		pageSize;
        public int		pageNumber;
        public int		totalCount;
        public List<PayslipItem> pageData;
    }
}
