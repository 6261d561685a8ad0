package stubs.robot;

import org.jivesoftware.smack.packet.IQ;

/**
 * The app's RPC stanza child, as the robot reads and writes it:
 * {@code <query xmlns="jabber:iq:rpc"><method-call><method-name>M</method-name><data>JSON</data></method-call></query>}
 * for calls and pushes, {@code <method-response><data>JSON</data></method-response>} for answers.
 */
public class RpcIQ extends IQ {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "jabber:iq:rpc";

    private final String wrapper;
    private final String method;
    private final String data;

    public RpcIQ(String wrapper, String method, String data) {
        super(ELEMENT, NAMESPACE);
        this.wrapper = wrapper;
        this.method = method;
        this.data = data;
    }

    /** A call or a push: method-call with method-name and data. */
    public static RpcIQ call(String method, String data) {
        return new RpcIQ("method-call", method, data);
    }

    /** An answer: method-response with data only. */
    public static RpcIQ response(String data) {
        return new RpcIQ("method-response", null, data);
    }

    public String getMethod() {
        return method;
    }

    /** The text of the last data element; null when there was none. */
    public String getData() {
        return data;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.openElement(wrapper);
        if (method != null) {
            xml.element("method-name", method);
        }
        xml.element("data", data == null ? "" : data);
        xml.closeElement(wrapper);
        return xml;
    }
}
