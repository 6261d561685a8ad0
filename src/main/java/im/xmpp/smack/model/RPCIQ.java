package im.xmpp.smack.model;

import android.util.Xml;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * A RPCIQ packet, which can be used to send RPC's.
 */
public class RPCIQ extends IQ
{
	/**
	 * The child element is written as <query xmlns="jabber:iq:rpc">.
	 */
	public final static String NAMESPACE = "jabber:iq:rpc";

	public final static String ELEMENT = "query";

	/**
	 * RPC method
	 */
	private String method;

	/**
	 * Content of the RPC data.
	 */
	private String body;

	/**
	 * Creates a new RPCIQ with no data or method.
	 */
	public RPCIQ()
	{
		super(ELEMENT, NAMESPACE);
	}

	/**
	 * Creates a new RPCIQ with the specified data.
	 *
	 * @param body
	 *            The body of the rpc to send.
	 */
	public RPCIQ(final String body)
	{
		super(ELEMENT, NAMESPACE);
		this.body = body;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
	{
		// Closes the opening query tag before any content is written.
		xml.rightAngleBracket();
		// With a method set, the body is wrapped as method-call/method-name/data. Without one, the
		// body goes out as escaped text directly inside query.
		if (method != null)
		{
			xml.openElement("method-call");
			xml.element("method-name", method);
			xml.element("data", body);
			xml.closeElement("method-call");
		}
		else
		{
			xml.escape(body);
		}

		return xml;
	}

	/**
	 * Returns the RPC method.
	 *
	 * @return the RPC method.
	 */
	public String getMethod()
	{
		return method;
	}

	/**
	 * Sets the RPC method.
	 *
	 * @param method
	 *            the RPC method.
	 */
	public void setMethod(String method)
	{
		this.method = method;
	}

	/**
	 * Returns the body of the RPC data.
	 *
	 * @return the body of the RPC data.
	 */
	public String getBody()
	{
		return body;
	}

	/**
	 * Sets the body of the RPC data.
	 *
	 * @param body
	 *            the body of the RPC data.
	 */
	public void setBody(String body)
	{
		this.body = body;
	}

	public void setData(String method, String xml)
	{
		this.method = method;
		this.body = xml;
	}

	/**
	 * Searches the body for the named element with a fresh pull parser each time.
	 */
	public String getmethodname() throws Exception
	{
		return getparam(this.body, "method-name", Xml.newPullParser());
	}

	public String getResponseData() throws Exception
	{
		return getparam(this.body, "method-response", Xml.newPullParser());
	}

	/**
	 * Returns the trimmed text of the last matching element, or "" when none matches. nextText
	 * throws if the match contains child elements.
	 */
	private String getparam(String xml, String method, XmlPullParser parser) throws Exception
	{
		parser.setInput(new StringReader(xml));
		String result = "";
		int event = parser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT)
		{
			switch (event)
			{
				case XmlPullParser.START_TAG:
					// A later match overwrites an earlier one.
					if (method.equals(parser.getName()))
						result = parser.nextText().trim();
					break;
				default:
					break;
			}
			event = parser.next();
		}
		return result;
	}
}
