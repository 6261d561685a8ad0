/*
 * Represents a charged service item and converts it to and from a flat XML form. toxml writes one
 * <SRService> element with a child per field, escaping text fields. fromxml reads the same child
 * names back through a caller-supplied XmlPullParser, so the two methods must keep identical tag
 * names. Text getters return "" for null, which keeps toxml and escapeXml from failing on fields
 * that were never set.
 */
package com.lorlalin.domain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 收费服务项目
 */
public class PayService {
    /**
     * Written and read under the tag name service_id rather than id.
     */
    private int id;
    private String areacode;
    /**
     * A whole number; fromxml fails on a decimal such as "9.5".
     */
    private int price;
    private String title;
    private String subject;
    private String effective;
    private String created;
    private String updated;

    /**
     * Emits fields in a fixed order; for id 7, price 100 and title "A&B" the output contains
     * <service_id>7</service_id>, <price>100</price> and <title>A&amp;B</title>. The int fields
     * need no escaping.
     */
    public String toxml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<SRService>");
        sb.append("<service_id>").append(getId()).append("</service_id>");
        sb.append("<areacode>").append(escapeXml(getAreacode())).append("</areacode>");
        sb.append("<price>").append(getPrice()).append("</price>");
        sb.append("<title>").append(escapeXml(getTitle())).append("</title>");
        sb.append("<subject>").append(escapeXml(getSubject())).append("</subject>");
        sb.append("<effective>").append(escapeXml(getEffective())).append("</effective>");
        sb.append("<created>").append(escapeXml(getCreated())).append("</created>");
        sb.append("<updated>").append(escapeXml(getUpdated())).append("</updated>");
        sb.append("</SRService>");

        return sb.toString();
    }

    /**
     * The ampersand is replaced first so the entities produced next are not escaped twice: "a<b&c"
     * becomes "a&lt;b&amp;c". The argument must not be null; every caller passes a null-safe
     * getter.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * @param inputXmlStr 输入的xml内容，格式同toxml()的输出
     */
    public static PayService fromxml(String inputXmlStr, XmlPullParser parser) throws Exception {
        // Starts from a blank object, so any tag missing from the input leaves its field at 0 or
        // null.
        PayService obj = new PayService();
        // setInput rebinds the supplied parser to this string and resets its state, so the same
        // parser can be reused between calls.
        parser.setInput(new StringReader(inputXmlStr));
        int eventType = parser.getEventType();
        //循环 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Tags are matched by name at any depth, so the <SRService> root is passed
                    // over, and a repeated tag overwrites the earlier value.
                    if ("service_id".equals(parser.getName())) {
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // an empty or non-numeric value makes parseInt throw, and the exception
                        // leaves the method.
                        String service_id = parser.nextText().trim();
                        obj.setId(Integer.parseInt(service_id));
                    } else if ("areacode".equals(parser.getName())) {
                        obj.setAreacode(parser.nextText().trim());
                    } else if ("price".equals(parser.getName())) {
                        obj.setPrice(Integer.parseInt(parser.nextText().trim()));
                    } else if ("title".equals(parser.getName())) {
                        obj.setTitle(parser.nextText().trim());
                    } else if ("subject".equals(parser.getName())) {
                        obj.setSubject(parser.nextText().trim());
                    } else if ("effective".equals(parser.getName())) {
                        obj.setEffective(parser.nextText().trim());
                    } else if ("created".equals(parser.getName())) {
                        obj.setCreated(parser.nextText().trim());
                    } else if ("updated".equals(parser.getName())) {
                        obj.setUpdated(parser.nextText().trim());
                    }
                    break;
            }
            //自动下一个节点
            eventType = parser.next();
        }
        return obj;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAreacode() {
        return (areacode == null) ? "" : areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return (subject == null) ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getEffective() {
        return (effective == null) ? "" : effective;
    }

    public void setEffective(String effective) {
        this.effective = effective;
    }

    public String getCreated() {
        return (created == null) ? "" : created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return (updated == null) ? "" : updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

}
