/*
 * Request sending a project number, a token and a search date. The response holds rows under
 * list_data, and each row is read with the ListData keys.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailyList extends ResBaseHttp {
	public class KEY_REQ {
		public static final String project_no = "project_no";
		public static final String token = "token";
		public static final String search_date = "search_date";
		
	}

	public class KEY_RES {
		public static final String LIST_DATA = "list_data";
		/**
		 * Keys for the fields of each list_data row.
		 */
		public class ListData {
			public static final String wd_idx = "wd_idx";
			public static final String reg_date = "reg_date";
			public static final String subject = "subject";
			public static final String work_name = "work_name";
			public static final String group_label = "group_label";
			public static final String group_data = "group_data";
		}
	}

	@Override
	public void setParameter(String... params) {
		setMultipartData(1, KEY_REQ.project_no, params[0]);
		setMultipartData(1, KEY_REQ.token, params[1]);
		setMultipartData(3, KEY_REQ.search_date, params[2]);
	}
}
