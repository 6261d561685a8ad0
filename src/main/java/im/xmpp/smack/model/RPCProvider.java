/*
 * Parses an RPC IQ into an RPCIQ whose body is the content of the outermost data element,
 * re-serialized as an XML string. Only the body is set here; the method stays null. Tags are
 * rebuilt from their names alone, and text is escaped. For example, <data><a>x&amp;y</a></data>
 * gives body <a>x&amp;y</a>. A nested data element is copied as text, because dataDepth counts
 * levels and only the return to depth 0 closes the body. Parsing stops at the end of the query
 * element.
 */
package im.xmpp.smack.model;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The RPCProvider parses RPC packets.
 */
public class RPCProvider extends IQProvider {

	public RPCProvider() {
		super();
	}

	/**
	 * Parse a RPCIQ packet
	 * 
	 * @param parser
	 *            the XML parser, positioned at the start of an RPCIQ packet.
	 * @param initialDepth
     * @return an RPCIQ object.
	 */
	@Override
	public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
		RPCIQ rpc = new RPCIQ();
		// Stays null outside a data element, so tags and text there are ignored.
		StringBuffer xmlData = null;
		int dataDepth = 0;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				switch (name){
					case "data":
						if (dataDepth++ > 0) {
							xmlData.append("<" + parser.getName() + ">");
							break;
						}
						xmlData = new StringBuffer();
						break;
					default:
						if (xmlData != null)
							xmlData.append("<" + parser.getName() + ">");
				}
			}
			else if (eventType == XmlPullParser.TEXT) {
				if (xmlData != null)
					xmlData.append(StringUtils.escapeForXml(parser.getText()));
			}
			else if (eventType == XmlPullParser.END_TAG) {
				String name = parser.getName();
				switch (name) {
					case RPCIQ.ELEMENT:
						return rpc;
					case "data":
						if (--dataDepth > 0) {
							xmlData.append("</" + parser.getName() + ">");
							break;
						}
						rpc.setBody(xmlData.toString());
						xmlData = null;
						break;
					default:
						if (xmlData != null)
							xmlData.append("</" + parser.getName() + ">");
						break;
				}
			}
			eventType = parser.next();
		}

		return rpc;
	}
}
