/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small SOAP 1.1
 * client with only what the app's util/SoapRemote calls. Written for this project.
 */
package org.ksoap2;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The text of the method's result element, once a reply has been read. */
    public Object bodyIn;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request, as the XML text of a whole envelope. */
    public abstract String toXml();

    /** Reads a reply envelope: the first element inside the response element is the result. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int depth = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if (depth < 0 && ENV.equals(parser.getNamespace()) && parser.getName().equals("Body")) {
                depth = parser.getDepth();
            } else if (depth > 0 && parser.getName().equals("Fault")) {
                String fault = "";
                while (parser.next() != XmlPullParser.END_DOCUMENT)
                    if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("faultstring"))
                        fault = parser.nextText();
                throw new IOException("SOAP fault: " + fault);
            } else if (depth > 0 && parser.getDepth() == depth + 2) {
                bodyIn = parser.nextText();
                return;
            }
        }
        throw new IOException("SOAP reply without a result");
    }
}
