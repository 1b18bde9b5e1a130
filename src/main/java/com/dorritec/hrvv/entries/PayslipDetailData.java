/*
 * Named group of payslip values, flattened to plain strings.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class PayslipDetailData {

    public String name;
    public List<String> payslips;

}
