/*
 * Request sending only a token, as its single type-3 part; the response is read under group_label.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailySettingRead extends ResBaseHttp {
	public class KEY_REQ {
		public static final String token = "token";
	}

	public class KEY_RES {
		public static final String group_label = "group_label";
	}

	@Override
	public void setParameter(String... params) {
		setMultipartData(3, KEY_REQ.token, params[0]);
	}
}
