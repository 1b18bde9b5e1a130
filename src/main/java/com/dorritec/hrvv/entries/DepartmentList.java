/*
 * Response whose datas pairs a list of Department records with a list of People records.
 */
package com.dorritec.hrvv.entries;

import java.util.List;

/**部门*/
public class DepartmentList extends Result{
	public Datas datas;
	
	public class Datas{
		public List<Department> deptDatas;
		
		public List<People> userDatas;
	}
}
