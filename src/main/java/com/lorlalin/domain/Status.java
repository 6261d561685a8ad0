/*
 * Carries the outcome of an operation and converts it to and from a flat <Status> XML element. The
 * defaults describe an unknown outcome: result and inserted_id are -1, status and waitsecs are 0,
 * and message holds a preset error text. fromxml starts from those defaults and overwrites only
 * the tags it finds. toxml and fromxml must agree on the five tag names.
 */
package com.lorlalin.domain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理状态
 */
public class Status {
    /**
     * -1 is the starting value, so a parsed status without a result tag still reads as -1.
     */
    private int result = -1;
    private int status = 0;
    private String message = "未知错误";
    private int waitsecs = 0;
    private int inserted_id = -1;

    /**
     * With the defaults the output is <Status><result>-1</result><status>0</status>, then the
     * escaped message, then <waitsecs>0</waitsecs><inserted_id>-1</inserted_id></Status>.
     */
    public String toxml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<Status>");
        sb.append("<result>").append(getResult()).append("</result>");
        sb.append("<status>").append(getStatus()).append("</status>");
        sb.append("<message>").append(escapeXml(getMessage())).append("</message>");
        sb.append("<waitsecs>").append(getWaitsecs()).append("</waitsecs>");
        sb.append("<inserted_id>").append(getInserted_id()).append("</inserted_id>");
        sb.append("</Status>");

        return sb.toString();
    }

    /**
     * Escapes & before < and > so new entities are not escaped again; the argument must be
     * non-null, which getMessage guarantees.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * 格式同toxml()的输出
     */
    public static Status fromxml(String inputXmlStr, XmlPullParser parser) throws Exception {
        // For input "<Status><result>0</result></Status>" the object returned has result 0, while
        // inserted_id stays -1 and message keeps its default text.
        Status obj = new Status();
        // Rebinding resets the supplied parser, discarding any input it held before.
        parser.setInput(new StringReader(inputXmlStr));
        int eventType = parser.getEventType();
        //循环 直到文档结束
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("result".equals(parser.getName())) {
                        // Numeric tags must contain integer text; anything else throws
                        // NumberFormatException out of fromxml.
                        obj.setResult(Integer.parseInt(parser.nextText().trim()));
                    } else if ("status".equals(parser.getName())) {
                        obj.setStatus(Integer.parseInt(parser.nextText().trim()));
                    } else if ("message".equals(parser.getName())) {
                        // Trimmed like every other value, so leading and trailing spaces in a
                        // message are lost on a round trip.
                        obj.setMessage(parser.nextText().trim());
                    } else if ("waitsecs".equals(parser.getName())) {
                        obj.setWaitsecs(Integer.parseInt(parser.nextText().trim()));
                    } else if ("inserted_id".equals(parser.getName())) {
                        obj.setInserted_id(Integer.parseInt(parser.nextText().trim()));
                    }
                    break;
            }
            //自动下一个节点
            eventType = parser.next();
        }
        return obj;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        // Returns "" if the message was set to null, which keeps toxml from failing.
        return (message == null) ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getWaitsecs() {
        return waitsecs;
    }

    public void setWaitsecs(int waitsecs) {
        this.waitsecs = waitsecs;
    }

    public int getInserted_id() {
        return inserted_id;
    }

    public void setInserted_id(int inserted_id) {
        this.inserted_id = inserted_id;
    }

}
