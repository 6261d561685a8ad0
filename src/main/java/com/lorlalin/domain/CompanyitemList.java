/*
 * Holds one page of Companyitem entries plus three paging counters, and converts the page to and
 * from a <CompanyitemList> XML element. toxml writes currentpage and pagecount, then one
 * <Companyitem> child per entry with the same four tags Companyitem.toxml uses, then
 * pageitemcount. fromxml reads the counters by tag name. On each <Companyitem> start tag it runs
 * an inner loop that fills a new entry until the matching end tag and then appends it through add.
 * The entry list is created lazily, so it stays null until an entry is added or a list is set.
 */
package com.lorlalin.domain;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CompanyitemList {
    private int pagecount;
    private int currentpage;
    private int pageitemcount;
    /**
     * Null until add or setCompanyitemList is called; toxml writes no entries for either a null or
     * an empty list.
     */
    private List<Companyitem> companyitemList;

    /**
     * pageitemcount is written after the entries, and fromxml finds it by name, so its position
     * does not matter. With no entries on page 2 of 2 and pageitemcount 20, the body is just the
     * three counter tags.
     */
    public String toxml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<CompanyitemList>");
        sb.append("<currentpage>");
        sb.append(getCurrentpage());
        sb.append("</currentpage>");
        sb.append("<pagecount>");
        sb.append(getPagecount());
        sb.append("</pagecount>");
        if (companyitemList != null && companyitemList.size() > 0) {
            for (Companyitem companyitem : companyitemList) {
                sb.append("<Companyitem>");
                sb.append("<companyid>").append(companyitem.getCompanyid()).append("</companyid>");
                sb.append("<companyname>").append(escapeXml(companyitem.getCompanyname())).append("</companyname>");
                sb.append("<areacode>").append(escapeXml(companyitem.getAreacode())).append("</areacode>");
                sb.append("<xmppaccount>").append(escapeXml(companyitem.getXmppaccount())).append("</xmppaccount>");
                sb.append("</Companyitem>");
            }
        }
        sb.append("<pageitemcount>");
        sb.append(getPageitemcount());
        sb.append("</pageitemcount>");
        sb.append("</CompanyitemList>");
        sb.toString();
        return sb.toString();
    }

    /**
     * Same five-entity escaping as the other classes, so "A'B" becomes "A&apos;B". A null input
     * stays null.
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
     * Parses a page from xmlstr, reusing the given parser. A non-numeric counter or companyid
     * throws. Unlisted tags are skipped, and a document with no <Companyitem> leaves the list
     * null.
     */
    public static CompanyitemList fromxml(String xmlstr, XmlPullParser parser) throws Exception {
        int event = 0;
        CompanyitemList companyitemList = new CompanyitemList();
        parser.setInput(new StringReader(xmlstr));
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("pagecount".equals(parser.getName())) {
                        companyitemList.setPagecount(Integer.parseInt(parser.nextText().trim()));
                    } else if ("currentpage".equals(parser.getName())) {
                        companyitemList.setCurrentpage(Integer.parseInt(parser.nextText().trim()));
                    } else if ("pageitemcount".equals(parser.getName())) {
                        companyitemList.setPageitemcount(Integer.parseInt(parser.nextText().trim()));
                    } else if ("Companyitem".equals(parser.getName())) {
                        Companyitem companyitem = new Companyitem();
                        while (!(event == XmlPullParser.END_TAG && "Companyitem".equals(parser.getName()))) {
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    if ("companyid".equals(parser.getName())) {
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
                        // An entry with no recognised children is still added, with companyid 0
                        // and empty strings.
                        companyitemList.add(companyitem);
                    }
                    break;
            }
            // When an inner loop has run, the parser sits on </Companyitem> and this call moves
            // past it.
            event = parser.next();
        }
        return companyitemList;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getCurrentpage() {
        return currentpage;
    }

    public void setCurrentpage(int currentpage) {
        this.currentpage = currentpage;
    }

    public int getPageitemcount() {
        return pageitemcount;
    }

    public void setPageitemcount(int pageitemcount) {
        this.pageitemcount = pageitemcount;
    }

    /**
     * Creates the ArrayList on first use and keeps duplicates in call order.
     */
    public void add(Companyitem accountinfo) {
        if (companyitemList == null) {
            companyitemList = new ArrayList<Companyitem>();
        }
        companyitemList.add(accountinfo);
    }

    public List<Companyitem> getCompanyitemList() {
        return companyitemList;
    }

    /**
     * Stores the caller's list object directly, so changes made through either reference show in
     * both.
     */
    public void setCompanyitemList(List<Companyitem> CompanyitemList) {
        this.companyitemList = CompanyitemList;
    }

    /**
     * Needs a non-null list from add or setCompanyitemList first; otherwise this call throws
     * NullPointerException.
     */
    public Iterator<Companyitem> iterator() {
        return companyitemList.iterator();
    }
}
