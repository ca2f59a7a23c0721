// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject as the method element
// (one child element per property, in the order added) and returns the reply's result value,
// the text of the first child of the Body's first element.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services expect the parameters in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		if (!(bodyOut instanceof SoapObject)) {
			super.writeBody(xw);
			return;
		}
		SoapObject so = (SoapObject) bodyOut;
		String ns = so.namespace == null ? "" : so.namespace;
		xw.setPrefix("n0", ns);
		xw.startTag(ns, so.name);
		String childNs = dotNet ? ns : "";
		for (int i = 0; i < so.propertyNames.size(); i++) {
			Object value = so.propertyValues.get(i);
			xw.startTag(childNs, so.propertyNames.get(i));
			if (value != null) {
				// Written as toString text with no xsi:type attribute; ksoap2 types simple values
				// and writes nested SoapObjects as elements.
				xw.text(value.toString());
			}
			xw.endTag(childNs, so.propertyNames.get(i));
		}
		xw.endTag(ns, so.name);
	}

	/** The response element (e.g. xxxResponse): keeps the text of its first child, null if it has none. */
	@Override
	protected void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		int ev;
		while ((ev = xp.next()) == XmlPullParser.TEXT) {
			// whitespace before the first child
		}
		if (ev != XmlPullParser.START_TAG) {
			return;
		}
		bodyIn = readText(xp);
	}

	public Object getResponse() {
		// A String or null; ksoap2 returns a SoapPrimitive or SoapObject.
		return bodyIn;
	}
}
