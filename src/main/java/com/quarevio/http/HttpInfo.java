/*
 * Shared HTTP constants: base API address, port, time-out, method names, charset and header
 * values. The non-final fields are public and can be reassigned from anywhere.
 */
package com.quarevio.http;

public class HttpInfo {

	public static int PORT = -1;
	public static String HTTP_HOST = "http://workclient.example/api/";
	/**
	 * Connect and read time-out of TNHttpMultiPartTask, in milliseconds (30 seconds).
	 */
	public static int TIME_OUT = 30 * 1000;

	public static String GET = "GET";
	public static String POST = "POST";

	public static String UTF8 = "UTF-8";

	public class Header {
		public static final String USER_AGENT = "workclient";
		public static final String USER_ACCEPT_LANGUAGE = "ko";
	}
}
