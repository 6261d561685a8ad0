package im.xmpp.smack.model;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The RPCProvider parses RPC packets.
 */
public class RPCJsonProvider extends IQProvider {

	public RPCJsonProvider() {
		super();
	}

	/**
	 * Parse a RPCIQ packet
	 * 
	 * @param parser
	 *            the XML parser, positioned at the start of an RPCIQ packet.
	 * @param initialDepth depth
	 * @return an RPCIQ object.
     * @throws XmlPullParserException
     * @throws IOException
     * @throws SmackException
     */
	@Override
	public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
		// method-name text becomes the method. All text inside data, concatenated across TEXT
		// events, becomes the body, unescaped.
		RPCIQ rpc = new RPCIQ();
		StringBuffer xmlData = null;
		int dataDepth = 0;

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				switch (name) {
					case "method-name":
						rpc.setMethod(parser.nextText().toString());
						break;
					case "data":
						if (dataDepth++ == 0)
							xmlData = new StringBuffer();
						break;
				}
			} else if (eventType == XmlPullParser.TEXT) {
				if (xmlData != null)
					xmlData.append(parser.getText());
			} else if (eventType == XmlPullParser.END_TAG) {
				String name = parser.getName();
				switch (name) {
					// Returns at the closing query tag. END_DOCUMENT is reached only if it never
					// closes.
					case RPCIQ.ELEMENT:
						return rpc;
					case "data":
						if (--dataDepth == 0) {
							rpc.setBody(xmlData.toString());
							xmlData = null;
						}
						break;
				}
			}
			eventType = parser.next();
		}

		return rpc;
	}

}
