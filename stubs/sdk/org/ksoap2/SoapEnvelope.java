// Stand-in for ksoap2's SoapEnvelope: a SOAP 1.1 envelope that writes its header elements and
// body with an XmlSerializer and reads the reply's body with an XmlPullParser. A Fault in the
// reply's Body becomes an IOException carrying its faultstring.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element e : headerOut) {
				e.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/** Writes bodyOut as text; subclasses write structured bodies. */
	protected void writeBody(XmlSerializer xw) throws IOException {
		if (bodyOut != null) {
			xw.text(bodyOut.toString());
		}
	}

	/** Reads Envelope / Header? / Body; the Body's first element goes to parseBody. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, null, "Envelope");
		bodyIn = null;
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			if (!"Body".equals(xp.getName())) {
				// Header children are read and dropped; ksoap2 keeps them in headerIn.
				readText(xp);
				continue;
			}
			if (xp.nextTag() == XmlPullParser.START_TAG) {
				if ("Fault".equals(xp.getName())) {
					// A plain IOException; ksoap2 throws SoapFault, an IOException subclass with
					// faultcode and faultstring fields.
					throw new IOException(readFault(xp));
				}
				parseBody(xp);
			}
			return;
		}
	}

	/** Called on the start tag of the Body's first element. */
	protected void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		bodyIn = readText(xp);
	}

	private static String readFault(XmlPullParser xp) throws IOException, XmlPullParserException {
		String code = null, message = null;
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			String text = readText(xp);
			if ("faultstring".equals(name)) {
				message = text;
			} else if ("faultcode".equals(name)) {
				code = text;
			}
		}
		return message != null ? message : "SOAP fault " + code;
	}

	/** All text inside the current element, nested elements included; ends on its end tag. */
	protected static String readText(XmlPullParser xp) throws IOException, XmlPullParserException {
		StringBuilder sb = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			int ev = xp.next();
			if (ev == XmlPullParser.START_TAG) {
				depth++;
			} else if (ev == XmlPullParser.END_TAG) {
				depth--;
			} else if (ev == XmlPullParser.TEXT) {
				sb.append(xp.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", xp, null);
			}
		}
		return sb.toString();
	}
}
