/*
 * Holds one permission name as a constant under Manifest.permission.
 */
package com.mirenia.sitepack;

public final class Manifest {

	public static final class permission {
		public static final String MAPS_RECEIVE = "com.example.SearchMJ.permission.MAPS_RECEIVE";
	}
}
