// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope to a URL over
// HttpURLConnection (UTF-8, SOAPAction header) and parses the reply into the same envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Offers only a URL constructor, a fixed 20-second timeout and Content-Type plus SOAPAction
 * headers, unlike ksoap2, whose class also accepts a proxy, a timeout and extra request headers.
 */
public class HttpTransportSE {
	private static final int TIMEOUT_MS = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		KXmlSerializer xw = new KXmlSerializer();
		xw.setOutput(bos, "UTF-8");
		envelope.write(xw);
		xw.flush();
		byte[] request = bos.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();

			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + status);
			}
			try {
				XmlPullParser xp = new KXmlParser();
				xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				xp.setInput(is, null);
				envelope.parse(xp);
			} catch (XmlPullParserException e) {
				if (status >= 400) {
					throw new IOException("HTTP " + status, e);
				}
				throw e;
			} finally {
				is.close();
			}
			if (status >= 400) {
				throw new IOException("HTTP " + status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
