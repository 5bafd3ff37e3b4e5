/*
 * Request sending token and wd_idx; the response is read under the file_excel key.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailyDownload extends ResBaseHttp {
	public class KEY_REQ {
		public static final String token = "token";
		public static final String wd_idx = "wd_idx";
	}

	public class KEY_RES {
		public static final String file_excel = "file_excel";
	}

	@Override
	public void setParameter(String... params) {
		setMultipartData(1, KEY_REQ.token, params[0]);
		setMultipartData(3, KEY_REQ.wd_idx, params[1]);
	}
}
