/*
 * Response holding one PayslipDetailData per element of the reply's datas array, as built by
 * PayslipDetailPerformer.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

public class PayslipDetail extends Result {

    public List<PayslipDetailData> datas;

}
