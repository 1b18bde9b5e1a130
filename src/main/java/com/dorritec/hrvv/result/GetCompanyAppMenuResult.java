package com.dorritec.hrvv.result;

import java.util.List;

import com.dorritec.hrvv.entries.AppMenu;
import com.dorritec.hrvv.entries.Result;

public class GetCompanyAppMenuResult extends Result {

	public List<AppMenu> datas;
}
