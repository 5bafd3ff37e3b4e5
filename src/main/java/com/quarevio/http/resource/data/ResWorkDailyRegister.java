/*
 * Request carrying token, project_no, subject, work name, group label, group data and an optional
 * file_excel part. It declares no response keys.
 */
package com.quarevio.http.resource.data;

import com.quarevio.http.resource.ResBaseHttp;

public class ResWorkDailyRegister extends ResBaseHttp {
	public class KEY_REQ {
		public static final String file_excel = "file_excel";
		public static final String subject = "subject";
		public static final String group_data = "group_data";
		public static final String project_no = "project_no";
		public static final String token = "token";
		public static final String work_name = "work_name";
		public static final String group_label = "group_label";

	}

	public class KEY_RES {}

	@Override
	public void setParameter(String... params) {
		setMultipartData(1, KEY_REQ.token, params[0]);
		setMultipartData(1, KEY_REQ.project_no, params[1]);
		setMultipartData(1, KEY_REQ.subject, params[2]);
		setMultipartData(1, KEY_REQ.work_name, params[3]);
		setMultipartData(1, KEY_REQ.group_label, params[4]);
		if (params[6] != null) {
			setMultipartData(1, KEY_REQ.group_data, params[5]);
			setMultipartData(2, KEY_REQ.file_excel, params[6]);
		} else {
			setMultipartData(3, KEY_REQ.group_data, params[5]);
		}
	}
}
