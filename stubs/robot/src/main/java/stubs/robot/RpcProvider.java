package stubs.robot;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads {@code <query xmlns="jabber:iq:rpc">} the way the app writes it: the text of method-name is the
 * method, all text inside the last data element (entities resolved, CDATA included) is the data.
 */
public class RpcProvider extends IQProvider<RpcIQ> {
    @Override
    public RpcIQ parse(XmlPullParser parser, int initialDepth) throws Exception {
        String method = null;
        String data = null;
        String wrapper = "method-call";
        StringBuilder text = null;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("method-name".equals(name)) {
                    method = parser.nextText().trim();
                } else if ("data".equals(name)) {
                    text = new StringBuilder();
                } else if (parser.getDepth() == initialDepth + 1) {
                    wrapper = name;
                }
            } else if (event == XmlPullParser.TEXT) {
                if (text != null) {
                    text.append(parser.getText());
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("data".equals(parser.getName()) && text != null) {
                    data = text.toString();
                    text = null;
                } else if (parser.getDepth() == initialDepth) {
                    break;
                }
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return new RpcIQ(wrapper, method, data);
    }
}
