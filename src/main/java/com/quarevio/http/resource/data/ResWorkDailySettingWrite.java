/*
 * Request sending token and group_label, in that order, from params[0] and params[1]. group_label
 * is the final type-3 part, and no response keys are declared.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailySettingWrite extends ResBaseHttp {
	public class KEY_REQ {
		public static final String group_label = "group_label";
		public static final String token = "token";
	}

	public class KEY_RES {}

	@Override
	public void setParameter(String... params) {
		setMultipartData(1, KEY_REQ.token, params[0]);
		setMultipartData(3, KEY_REQ.group_label, params[1]);
		
	}
}
