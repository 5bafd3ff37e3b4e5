package com.quarevio.http.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of TNHttpMultiPartTask: the multipart/form-data fields collected by setParameter, in
 * call order, and the reply once it has arrived. The API path is looked up by the simple class
 * name in ResourceList.API_MAP.
 */
public abstract class BaseHttpResource {

	/**
	 * One field. type 1 = text field, 2 = file path (ends the body), 3 = last text field (ends the
	 * body).
	 */
	static class Part {
		final int type;
		final String key;
		final String value;

		Part(int type, String key, String value) {
			this.type = type;
			this.key = key;
			this.value = value;
		}
	}

	final ArrayList<Part> mParts = new ArrayList<Part>();
	private JSONObject mParseData;

	public abstract void setParameter(String... params);

	/**
	 * Writes the fields as an RFC 7578 body. A type 2 or 3 field is followed by the closing
	 * boundary, so a request whose last field is type 1 is left without one.
	 */
	public void writeMultipart(OutputStream out, String boundary, String charset) throws IOException {
		for (Part part : mParts) {
			if (part.type == 2) {
				File file = new File(part.value);
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + part.key + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(charset));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(charset));
			} else {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + part.key + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + charset + "\r\n\r\n"
						+ part.value + "\r\n").getBytes(charset));
			}
			if (part.type == 2 || part.type == 3) {
				out.write(("--" + boundary + "--\r\n").getBytes(charset));
				break;
			}
		}
	}

	/**
	 * Stores the reply; throws JSONException when it is not a JSON object.
	 */
	public void parseData(String reply) throws JSONException {
		mParseData = new JSONObject(reply);
	}

	/**
	 * The reply as a JSON object; null until the request has succeeded.
	 */
	public JSONObject getParseData() {
		return mParseData;
	}
}
