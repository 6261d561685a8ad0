/*
 * Holds one page of punishment records with its paging numbers and converts the whole page to and
 * from XML. toxml writes currentpage and pagecount, then each record as a nested punishment
 * element, then pageitemcount. On each punishment start tag, fromxml runs an inner loop that fills
 * a fresh punishment up to the matching end tag and appends it through add. The record list starts
 * null and is created only by the first add or by setpunishmentList.
 */
package com.lorlalin.domain;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class punishmentList {
    /**
     * Stays null until add or setpunishmentList is called, so a page parsed from XML that has no
     * punishment element keeps it null.
     */
    private List<punishment> punishmentlist;
    private int pagecount;
    private int currentpage;
    private int pageitemcount;

    /**
     * Record elements are written inline rather than through punishment.toxml, so a field added to
     * punishment must also be added here to appear in page XML. A null or empty list writes no
     * records: with currentpage 2, pagecount 5 and default pageitemcount the result is
     * "<punishmentList><currentpage>2</currentpage><pagecount>5</pagecount><pageitemcount>0</pageitemcount></punishmentList>".
     */
    public String toxml() {
        StringBuilder xmlStringBuilder = new StringBuilder();
        xmlStringBuilder.append("<punishmentList>");
        xmlStringBuilder.append("<currentpage>").append(getCurrentpage()).append("</currentpage>");
        xmlStringBuilder.append("<pagecount>").append(getPagecount()).append("</pagecount>");
        if (punishmentlist != null && punishmentlist.size() > 0) {
            for (punishment punish : punishmentlist) {
                xmlStringBuilder.append("<punishment>");
                xmlStringBuilder.append("<punishid>").append(punish.getPunishid()).append("</punishid>");
                xmlStringBuilder.append("<title>").append(escapeXml(punish.getTitle())).append("</title>");
                xmlStringBuilder.append("<content>").append(escapeXml(punish.getContent())).append("</content>");
                xmlStringBuilder.append("<companyid>").append(punish.getCompanyid()).append("</companyid>");
                xmlStringBuilder.append("<companyname>").append(escapeXml(punish.getCompanyname())).append("</companyname>");
                xmlStringBuilder.append("<createdate>").append(escapeXml(punish.getCreatedate())).append("</createdate>");
                xmlStringBuilder.append("<updatedate>").append(escapeXml(punish.getUpdatedate())).append("</updatedate>");
                xmlStringBuilder.append("<isactivate>").append(punish.getIsactivate()).append("</isactivate>");
                xmlStringBuilder.append("<handler>").append(punish.getHandler()).append("</handler>");
                xmlStringBuilder.append("<signature>").append(escapeXml(punish.getSignature())).append("</signature>");
                xmlStringBuilder.append("<handlername>").append(escapeXml(punish.getHandlername())).append("</handlername>");
                xmlStringBuilder.append("</punishment>");
            }
        }
        xmlStringBuilder.append("<pageitemcount>").append(getPageitemcount()).append("</pageitemcount>");
        xmlStringBuilder.append("</punishmentList>");

        return xmlStringBuilder.toString();
    }

    /**
     * Same five-entity escaping as in User and punishment; toxml passes it only getter results,
     * which are never null.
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

    public static punishmentList fromxml(String xmlString, XmlPullParser xmlparser) throws Exception {
        punishmentList punishlist = new punishmentList();
        xmlparser.setInput(new StringReader(xmlString));
        int eventtype = xmlparser.getEventType();
        while (eventtype != XmlPullParser.END_DOCUMENT) {
            if (eventtype == XmlPullParser.START_TAG) {
                if ("pagecount".equals(xmlparser.getName())) {
                    punishlist.setPagecount(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("currentpage".equals(xmlparser.getName())) {
                    punishlist.setCurrentpage(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("pageitemcount".equals(xmlparser.getName())) {
                    punishlist.setPageitemcount(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("punishment".equals(xmlparser.getName())) {
                    // The inner loop starts on this same punishment START_TAG, which matches none
                    // of the field names, so nothing is read until the parser advances.
                    punishment punish = new punishment();
                    // read the fields of one punishment up to its closing tag
                    while (!(eventtype == XmlPullParser.END_TAG && "punishment".equals(xmlparser.getName()))) {
                        if (eventtype == XmlPullParser.START_TAG) {
                            if ("punishid".equals(xmlparser.getName())) {
                                // Same rules as punishment.fromxml: empty or non-numeric text
                                // throws NumberFormatException, and string values are trimmed.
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
                                punish.setSignature(xmlparser.nextText().trim());
                            } else if ("handlername".equals(xmlparser.getName())) {
                                punish.setHandlername(xmlparser.nextText().trim());
                            }
                        }
                        // The loop stops on the punishment END_TAG without consuming it, and the
                        // outer next() steps past it. As a result the outer loop never sees a
                        // record's own elements, and paging elements placed inside a record are
                        // ignored.
                        eventtype = xmlparser.next();
                    }
                    // Records are appended in document order, so page XML with three punishment
                    // elements yields a list of three in that order.
                    punishlist.add(punish);
                }
            }
            eventtype = xmlparser.next();
        }
        return punishlist;
    }

    /**
     * Creates the ArrayList on first use; duplicate records are kept.
     */
    public void add(punishment punish) {
        if (punishmentlist == null) {
            punishmentlist = new ArrayList<punishment>();
        }
        punishmentlist.add(punish);
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it appear in later toxml
     * output; it may be null.
     */
    public List<punishment> getpunishmentList() {
        return punishmentlist;
    }

    public void setpunishmentList(List<punishment> punishmentlist) {
        this.punishmentlist = punishmentlist;
    }

    /**
     * Calls iterator() on the field directly, so it needs a list from add or setpunishmentList; on
     * a fresh instance the field is null.
     */
    public Iterator<punishment> iterator() {
        return punishmentlist.iterator();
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

    /**
     * Only stored and written out; nothing here checks it against the size of the list.
     */
    public int getPageitemcount() {
        return pageitemcount;
    }

    public void setPageitemcount(int pageitemcount) {
        this.pageitemcount = pageitemcount;
    }
}
