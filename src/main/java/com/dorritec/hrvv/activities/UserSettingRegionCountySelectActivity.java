/*
 * Last step of the region picker. It lists the counties under the city code held in parentCode. A
 * tap stores the county's code and name in inherited fields and saves its name, cpf address and
 * social security values in preferences, then submits the change. The static block sets a flag on
 * RegionListSelectAdapter when the class loads.
 */
package com.dorritec.hrvv.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dorritec.hrvv.adapters.RegionListSelectAdapter;
import com.dorritec.hrvv.core.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

public class UserSettingRegionCountySelectActivity extends UserSettingRegionBaseSelectActivity {

    static {
        // Runs once, on class initialization; the field is static, so it affects every
        // RegionListSelectAdapter afterwards, and this code never resets it.
        RegionListSelectAdapter.isHasNoChilds = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListViewListener();
    }

    @Override
    public Map<String, String> setupGetRegionParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("listType", "county");
        params.put("parentCode", parentCode);
        return params;
    }

    @Override
    public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All values are stored first, and executeChangeInfoTask runs only after they are all in
        // place.
        mRegion = mAdapter.mList
                         .get(getActualClickPosition(position))
                         .getRegionCode();
        ConfigurationManager.instance().setString("hrvv.prefs.username.region", mAdapter.mList.get(getActualClickPosition(position)).getRegionName());
        // The readable county name is kept in mChangeTmp, while mRegion above holds the code.
        mChangeTmp = mAdapter.mList.get(getActualClickPosition(position)).getRegionName();
        ConfigurationManager.instance().setString("hrvv.prefs.user.cpf", mAdapter.mList.get(getActualClickPosition(position)).getCpfAddress());
        ConfigurationManager.instance().setString("hrvv.prefs.socialSecurity", mAdapter.mList.get(getActualClickPosition(position)).getSocialSecurity());
        executeChangeInfoTask();
    }

}
