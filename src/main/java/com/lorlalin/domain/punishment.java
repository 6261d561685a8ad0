/*
 * Holds one punishment record and converts it to and from a flat XML string rooted at a punishment
 * element, in the same way as User. toxml escapes string values and writes ints as decimal text,
 * and fromxml walks a caller-supplied pull parser, setting each field whose element name it meets.
 * String getters map null to "", which matters here because signature starts as null rather than
 * "". A record read back has its strings trimmed and its ints parsed with Integer.parseInt.
 */
package com.lorlalin.domain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class punishment {
    private int punishid;
    private String title = "";
    private String content = "";
    private int companyid;
    private String companyname = "";
    private String createdate = "";
    private String updatedate = "";
    private int isactivate;
    private int handler;
    /**
     * Unlike the other String fields this one starts null; getSignature still returns "", so toxml
     * writes an empty "<signature></signature>".
     */
    private String signature;
    private String handlername = "";

    /**
     * Element names and order must match both fromxml below and the inline copy in
     * punishmentList.toxml, which writes the same fields without calling this method. For punishid
     * 3 and title "A<B" the output begins
     * "<punishment><punishid>3</punishid><title>A&lt;B</title>".
     */
    public String toxml() {
        StringBuilder xmlStringBuilder = new StringBuilder();
        xmlStringBuilder.append("<punishment>");
        xmlStringBuilder.append("<punishid>").append(getPunishid()).append("</punishid>");
        xmlStringBuilder.append("<title>").append(escapeXml(getTitle())).append("</title>");
        xmlStringBuilder.append("<content>").append(escapeXml(getContent())).append("</content>");
        xmlStringBuilder.append("<companyid>").append(getCompanyid()).append("</companyid>");
        xmlStringBuilder.append("<companyname>").append(escapeXml(getCompanyname())).append("</companyname>");
        xmlStringBuilder.append("<createdate>").append(escapeXml(getCreatedate())).append("</createdate>");
        xmlStringBuilder.append("<updatedate>").append(escapeXml(getUpdatedate())).append("</updatedate>");
        xmlStringBuilder.append("<isactivate>").append(getIsactivate()).append("</isactivate>");
        xmlStringBuilder.append("<handler>").append(getHandler()).append("</handler>");
        // Goes through getSignature rather than the field, so a signature that was never set is
        // written as empty instead of making escapeXml throw.
        xmlStringBuilder.append("<signature>").append(escapeXml(getSignature())).append("</signature>");
        xmlStringBuilder.append("<handlername>").append(escapeXml(getHandlername())).append("</handlername>");
        xmlStringBuilder.append("</punishment>");
        return xmlStringBuilder.toString();
    }

    /**
     * Same five-entity escaping as in User, so "x & y" becomes "x &amp; y". Null input throws
     * NullPointerException.
     */
    private static String escapeXml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Any element with a matching name counts, at any depth, and a repeated element overwrites the
     * earlier value. Unknown elements, including the punishment root, are skipped. A missing
     * element leaves its default: 0, "", or null for signature.
     */
    public static punishment fromxml(String xmlString, XmlPullParser xmlparser) throws Exception {
        punishment punish = new punishment();
        xmlparser.setInput(new StringReader(xmlString));
        int eventtype = xmlparser.getEventType();
        while (eventtype != XmlPullParser.END_DOCUMENT) {
            if (eventtype == XmlPullParser.START_TAG) {
                if ("punishid".equals(xmlparser.getName())) {
                    // Empty or non-numeric text throws NumberFormatException and ends the parse
                    // with no partial result.
                    punish.setPunishid(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("title".equals(xmlparser.getName())) {
                    punish.setTitle(xmlparser.nextText().trim());
                } else if ("content".equals(xmlparser.getName())) {
                    punish.setContent(xmlparser.nextText().trim());
                } else if ("companyid".equals(xmlparser.getName())) {
                    punish.setCompanyid(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("companyname".equals(xmlparser.getName())) {
                    punish.setCompanyname(xmlparser.nextText().trim());
                } else if ("createdate".equals(xmlparser.getName())) {
                    punish.setCreatedate(xmlparser.nextText().trim());
                } else if ("updatedate".equals(xmlparser.getName())) {
                    punish.setUpdatedate(xmlparser.nextText().trim());
                } else if ("isactivate".equals(xmlparser.getName())) {
                    punish.setIsactivate(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("handler".equals(xmlparser.getName())) {
                    punish.setHandler(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("signature".equals(xmlparser.getName())) {
                    // Because of the trim, a signature with leading or trailing spaces does not
                    // round-trip exactly.
                    punish.setSignature(xmlparser.nextText().trim());
                } else if ("handlername".equals(xmlparser.getName())) {
                    punish.setHandlername(xmlparser.nextText().trim());
                }
            }
            // Moves past the END_TAG that nextText leaves current, or past any other event;
            // without it the loop never ends.
            eventtype = xmlparser.next();
        }
        return punish;
    }

    public int getPunishid() {
        return punishid;
    }

    public void setPunishid(int punishid) {
        this.punishid = punishid;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname == null ? "" : companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCreatedate() {
        return createdate == null ? "" : createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUpdatedate() {
        return updatedate == null ? "" : updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public int getIsactivate() {
        return isactivate;
    }

    public void setIsactivate(int isactivate) {
        this.isactivate = isactivate;
    }

    public int getHandler() {
        return handler;
    }

    public void setHandler(int handler) {
        this.handler = handler;
    }

    /**
     * The null-to-"" rule in this getter and getSignature is what lets their setters accept null
     * without breaking toxml.
     */
    public String getHandlername() {
        return handlername == null ? "" : handlername;
    }

    public void setHandlername(String handlername) {
        this.handlername = handlername;
    }

    public String getSignature() {
        return signature == null ? "" : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
