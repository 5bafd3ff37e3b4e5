/*
 * Request with token and wd_idx fields; it declares no response keys.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailyDelete extends ResBaseHttp {
	public class KEY_REQ {
		public static final String token = "token";
		public static final String wd_idx = "wd_idx";
	}

	public class KEY_RES {}

	@Override
	public void setParameter(String... params) {
		setMultipartData(1, KEY_REQ.token, params[0]);
		setMultipartData(3, KEY_REQ.wd_idx, params[1]);
	}
}
