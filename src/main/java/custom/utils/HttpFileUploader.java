/*
 * Builds a multipart/form-data POST by hand and returns the server's answer. It writes one text
 * part per given value, then the stream as a file part named uploadedfile, then the closing
 * boundary. It then reads the whole response back as UTF-8 text. Each call opens its own
 * connection, so one uploader can post to the same url several times.
 */
package custom.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a stream as a multipart file part, with the fridge's fields beside it, and returns the
 * server's answer.
 */
public class HttpFileUploader {

	/**
	 * Values are matched to these names by position, so callers must pass them in this order; with
	 * only four values no id part is sent.
	 */
	private static final String[] FIELDS = {"username", "password", "secret", "type", "id"};
	private static final String BOUNDARY = "----FridgeBoundary";
	private String urlString;

	/**
	 * @param params a query string appended to the url, or ""
	 */
	public HttpFileUploader(String urlString, String params) {
		// For example, a url u with params "a=1" becomes "u?a=1", while empty params leave u
		// unchanged.
		this.urlString = params.length() == 0 ? urlString : urlString + "?" + params;
	}

	/**
	 * Sends the stream as the file named fileName, and values as the fields username, password,
	 * secret, type and, when present, id. Returns the trimmed answer, or null when the post fails.
	 */
	public String upload(InputStream stream, String fileName, String contentType, String[] values) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (int i = 0; i < values.length; i++) {
				// A null value is sent as an empty field rather than as the text "null".
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + FIELDS[i]
						+ "\"\r\n\r\n" + (values[i] == null ? "" : values[i]) + "\r\n").getBytes("UTF-8"));
			}
			// With no content type, the part is labelled application/octet-stream.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\""
					+ fileName + "\"\r\nContent-Type: "
					+ (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n").getBytes("UTF-8"));
			byte[] buffer = new byte[8192];
			int read;
			// Copies the stream in 8 KB chunks until read returns -1. The stream is not closed
			// here, so it stays the caller's to close.
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The leading CRLF ends the file data, and the two trailing dashes mark the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();

			// Asking for the input stream sends the request and waits for the response. An error
			// status surfaces here as an IOException, which ends in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			while ((read = in.read(buffer)) != -1) {
				answer.write(buffer, 0, read);
			}
			in.close();
			return answer.toString("UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
