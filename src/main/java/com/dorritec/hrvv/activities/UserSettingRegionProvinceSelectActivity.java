/*
 * First step of the region picker. It requests the province list by listType alone. A tap stores
 * the province code in parentCode, saves the province name in preferences and opens the city
 * picker for a result. When that screen returns data with result code 0, the data URI is set as
 * this screen's own result and the screen closes, ending the chain of pickers.
 */
package com.dorritec.hrvv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.core.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class UserSettingRegionProvinceSelectActivity extends UserSettingRegionBaseSelectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListViewListener();
    }

    @Override
    public Map<String, String> setupGetRegionParams() {
        Map<String, String> params = new HashMap<String, String>();
        // No parentCode is sent because provinces are the top level.
        params.put("listType", "province");
        return params;
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This sets the code that the city screen sends as parentCode when it starts.
        parentCode = mAdapter.mList
                             .get(getActualClickPosition(position))
                             .getRegionCode();
        ConfigurationManager.instance().setString("hrvv.prefs.user.info.region.province", mAdapter.mList.get(getActualClickPosition(position)).getRegionName());
        // 跳转到市级别选择界面
        Intent intent = new Intent(UserSettingRegionProvinceSelectActivity.this, UserSettingRegionCitySelectActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a return that carries an Intent and result code 0 closes this screen. Any other
        // return leaves the province list showing.
        if (intent != null && resultCode == 0) {
            Intent responseIntent = new Intent();
            responseIntent.setData(Uri.parse(intent.getDataString()));
            setResult(0, responseIntent);
            finish();
        }
    }

}
