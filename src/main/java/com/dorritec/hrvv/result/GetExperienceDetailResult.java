package com.dorritec.hrvv.result;

import com.dorritec.hrvv.entries.Result;

public class GetExperienceDetailResult extends Result {

	public ExperienceDetail datas;

	public class ExperienceDetail {
		public String title;
		public String description;
		public String postedby;
		public String deleteReason;
		public String picture;
		public String loginId;
		public String insertTime;
		public String postPhoto;
		public String postDeptName;
		public String postCellphone;
	}
}
