package com.quarevio.http.resource;

/**
 * Base of the work-diary requests in resource.data: their setParameter adds the fields with
 * setMultipartData.
 */
public abstract class ResBaseHttp extends BaseHttpResource {

	/**
	 * Adds a field after the ones already set. type 1 = text field, 2 = file (value = local path;
	 * always the last field), 3 = the last text field.
	 */
	protected void setMultipartData(int type, String key, String value) {
		mParts.add(new Part(type, key, value));
	}
}
