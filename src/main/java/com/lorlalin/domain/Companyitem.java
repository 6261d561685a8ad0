/*
 * Holds a short company entry of four fields and converts it to and from a <Companyitem> XML
 * element. toxml writes companyid as decimal text and passes the three string fields through
 * escapeXml. fromxml resets the caller's XmlPullParser onto the string and fills fields by tag
 * name, so tag order does not matter and unknown tags are skipped.
 */
package com.lorlalin.domain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class Companyitem {
    private int companyid;
    private String companyname = "";
    private String areacode = "";
    private String xmppaccount = "";

    /**
     * The getters never return null, so each escaped field is at worst an empty element. For id 5
     * and name "R&D", the output begins
     * "<Companyitem><companyid>5</companyid><companyname>R&amp;D</companyname>".
     */
    public String toxml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Companyitem>");
        sb.append("<companyid>").append(getCompanyid()).append("</companyid>");
        sb.append("<companyname>").append(escapeXml(getCompanyname())).append("</companyname>");
        sb.append("<areacode>").append(escapeXml(getAreacode())).append("</areacode>");
        sb.append("<xmppaccount>").append(escapeXml(getXmppaccount())).append("</xmppaccount>");
        sb.append("</Companyitem>");
        return sb.toString();
    }

    /**
     * Escapes the five XML-reserved characters, so "R&D" becomes "R&amp;D". A null input stays
     * null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Tags are matched anywhere in the document, and the last occurrence of a repeated tag wins.
     * Missing tags leave their defaults of 0 or "". Empty or non-numeric companyid text throws
     * NumberFormatException, which propagates.
     */
    public static Companyitem fromxml(String xmlstr, XmlPullParser parser) throws Exception {
        int event = 0;
        Companyitem companyitem = new Companyitem();
        parser.setInput(new StringReader(xmlstr));
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("companyid".equals(parser.getName())) {
                        // nextText leaves the parser on the element's END_TAG, and the
                        // parser.next() below moves past it. trim removes surrounding whitespace
                        // before the value is parsed or stored.
                        companyitem.setCompanyid(Integer.parseInt(parser.nextText().trim()));
                    } else if ("companyname".equals(parser.getName())) {
                        companyitem.setCompanyname(parser.nextText().trim());
                    } else if ("areacode".equals(parser.getName())) {
                        companyitem.setAreacode(parser.nextText().trim());
                    } else if ("xmppaccount".equals(parser.getName())) {
                        companyitem.setXmppaccount(parser.nextText().trim());
                    }
                    break;
            }
            event = parser.next();
        }
        return companyitem;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    /**
     * Returns "" for a stored null, as do the other two String getters, so toxml never sees null.
     */
    public String getCompanyname() {
        if (companyname == null) {
            return "";
        }
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAreacode() {
        if (areacode == null) {
            return "";
        }
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getXmppaccount() {
        if (xmppaccount == null) {
            return "";
        }
        return xmppaccount;
    }

    public void setXmppaccount(String xmppaccount) {
        this.xmppaccount = xmppaccount;
    }
}
