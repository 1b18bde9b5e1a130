/*
 * Posts a payslip detail request and turns the JSON reply into a PayslipDetail. The constructor
 * passes 0L and Type.TYPE_POST to WebSearchPerformer. getUrl appends the caller's urlParam
 * directly to a fixed endpoint, so urlParam must already contain any query separator. searchPage
 * copies code and info, then flattens each datas element into a name plus one list of strings.
 */
package com.dorritec.hrvv.entries;

import com.dorritec.hrvv.search.Type;
import com.dorritec.hrvv.search.WebSearchPerformer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayslipDetailPerformer extends WebSearchPerformer{

    public PayslipDetailPerformer(String urlParam){
        super(0L,urlParam,Type.TYPE_POST);

    }
    @Override
    protected String getUrl(String urlParam) {
        return "http://api.example:7070/V0102/GetPayslipDetail/2J.do"+urlParam;
    }

    @Override
    protected Object searchPage(String content) {
        PayslipDetail payslipDetail = new PayslipDetail();

        // Any failure is caught and printed, for example a NullPointerException when the datas or
        // list key is absent. The caller then gets a partly filled result, and datas stays null if
        // parsing stops before it is assigned.
        try {
            JSONObject totalRootObj = new JSONObject(content);
            payslipDetail.code = totalRootObj.optInt("code");
            payslipDetail.info = totalRootObj.optString("info");
            List<PayslipDetailData> datas = new ArrayList<PayslipDetailData>();
            JSONArray dataArray = totalRootObj.optJSONArray("datas");
            JSONObject dataObj;
            for(int i = 0;i<dataArray.length();i++)
            {
                dataObj = dataArray.optJSONObject(i);
                PayslipDetailData data = new PayslipDetailData();
                data.name = dataObj.optString("name");
                JSONArray listArray = dataObj.optJSONArray("list");
                List<String>tempPayslist = new ArrayList<String>();
                for(int j=0;j<listArray.length();j++)
                {
                    JSONObject item = listArray.optJSONObject(j);
                    // Keys are dropped and every value of every object in list is kept. For
                    // example, [{"a":"1"},{"b":"2","c":"3"}] yields three strings, and the order
                    // within one object follows JSONObject key iteration.
                    Iterator<String> it = item.keys();
                    while(it.hasNext())
                    {
                        String key = it.next();
                        String value = item.optString(key);
                        tempPayslist.add(value);
                    }
                }
                data.payslips = tempPayslist;
                datas.add(data);
            }
            payslipDetail.datas = datas;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return payslipDetail;
    }

}
