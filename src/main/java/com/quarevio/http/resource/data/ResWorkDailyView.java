/*
 * Request sending token and wd_idx. The response is read with the five KEY_RES keys, which match
 * the ListData row keys except wd_idx.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailyView extends ResBaseHttp {
	public class KEY_REQ {
		public static final String token = "token";
		public static final String wd_idx = "wd_idx";
	}

	public class KEY_RES {
		public static final String reg_date = "reg_date";
		public static final String subject = "subject";
		public static final String work_name = "work_name";
		public static final String group_label = "group_label";
		public static final String group_data = "group_data";
	}

	@Override
	public void setParameter(String... params) {
		setMultipartData(1, KEY_REQ.token, params[0]);
		setMultipartData(3, KEY_REQ.wd_idx, params[1]);
	}
}
