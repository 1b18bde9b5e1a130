/*
 * Paged response of learning items. Its datas gives the total count, page size and page number,
 * and pageData lists serializable entries with summary, teachers, learning status, overview,
 * thumbnail, title and a read flag.
 */
package com.dorritec.hrvv.entries;

import java.io.Serializable;
import java.util.List;

public class Info extends Result{
	public InfoData datas;

	public class InfoData{
		public int totalCount;
		public int pageSize;
		public int pageNumber;
		public List<InfoDataDetail> pageData;		
	}

	public class InfoDataDetail implements Serializable{


		private static final long serialVersionUID = 1L;
		public String id;
		public String insertTime;
		public String summary; //摘要,
		public String teachers; //老师,
		public String learnStatus; //学习状态, 参加 报名 取消 评价
		public String overview; //概述,
		public String thumb; //内容缩略图,
		public String title; //标题,	
		
		
		public int readStatus;//0 未读 1已读
	}

}
