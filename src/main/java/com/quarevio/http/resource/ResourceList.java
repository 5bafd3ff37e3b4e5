/*
 * Keys are the simple names of the ResWorkDaily request classes, and values are the matching
 * relative API paths.
 */
package com.quarevio.http.resource;

import java.util.HashMap;

public class ResourceList {
	/**
	 * Public and mutable: any caller can add or overwrite entries, and get returns null for an
	 * unknown name.
	 */
	public static final HashMap<String, String> API_MAP = new HashMap<String, String>();
	static{
	    API_MAP.put("ResWorkDailySettingRead", "workdaily/setview");
	    API_MAP.put("ResWorkDailySettingWrite", "workdaily/setregister");
	    API_MAP.put("ResWorkDailyList", "workdaily/list");
	    API_MAP.put("ResWorkDailyView", "workdaily/view");
	    API_MAP.put("ResWorkDailyDownload", "workdaily/download");
	    API_MAP.put("ResWorkDailyRegister", "workdaily/register");
	    API_MAP.put("ResWorkDailyModify", "workdaily/modify");
	    API_MAP.put("ResWorkDailyDelete", "workdaily/delete");
	}
}
