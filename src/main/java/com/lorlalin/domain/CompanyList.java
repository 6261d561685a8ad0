/*
 * Holds one page of Company records plus three paging counters, and converts the page to and from
 * a <CompanyList> XML element. toxml writes currentpage and pagecount, then one <Company> child
 * per record, then pageitemcount. fromxml walks the document with a caller-supplied XmlPullParser
 * and reads the counters by tag name. On each <Company> start tag it runs an inner loop that fills
 * a new Company until the matching end tag and then appends it. The record list is created lazily
 * by add, so it stays null until the first record is added or a list is set. The parser reads the
 * same set of record tags that toxml writes for each record.
 */
package com.lorlalin.domain;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Mutable container; no counter is checked against the number of records it holds.
 */
public class CompanyList {
    /**
     * The three counters are plain ints with no range checks; fromxml leaves any of them at 0 when
     * its tag is missing.
     */
    private int pagecount;
    private int currentpage;
    private int pageitemcount;
    /**
     * Null until add or setCompanyList is called; toxml treats null and empty alike and writes no
     * <Company> children for either.
     */
    private List<Company> companyList;

    /**
     * Each record is written inline here rather than through Company.toxml, so it carries only the
     * tags listed below. pageitemcount comes after the records, and fromxml finds it by name
     * wherever it appears. For an empty page 1 of 3 with pageitemcount 10, the result is
     * "<CompanyList><currentpage>1</currentpage><pagecount>3</pagecount><pageitemcount>10</pageitemcount></CompanyList>".
     */
    public String toxml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<CompanyList>");
        sb.append("<currentpage>");
        sb.append(getCurrentpage());
        sb.append("</currentpage>");
        sb.append("<pagecount>");
        sb.append(getPagecount());
        sb.append("</pagecount>");
        if (companyList != null && companyList.size() > 0) {
            for (Company company : companyList) {
                sb.append("<Company>");
                sb.append("<companyid>").append(company.getCompanyid()).append("</companyid>");
                // Company's string getters never return null, so escapeXml always gets and returns
                // a real string here.
                sb.append("<companyname>").append(escapeXml(company.getCompanyname())).append("</companyname>");
                sb.append("<companytypecode>").append(company.getCompanytypecode()).append("</companytypecode>");
                sb.append("<areacode>").append(escapeXml(company.getAreacode())).append("</areacode>");
                sb.append("<address>").append(escapeXml(company.getAddress())).append("</address>");
                sb.append("<legalperson>").append(escapeXml(company.getLegalperson())).append("</legalperson>");
                sb.append("<phone>").append(escapeXml(company.getPhone())).append("</phone>");
                sb.append("<zipcode>").append(escapeXml(company.getZipcode())).append("</zipcode>");
                sb.append("<businessscope>").append(escapeXml(company.getBusinessscope())).append("</businessscope>");
                sb.append("<updatedate>").append(escapeXml(company.getUpdatedate())).append("</updatedate>");
                sb.append("<createdate>").append(escapeXml(company.getCreatedate())).append("</createdate>");
                sb.append("<parentcompanyid>").append(company.getParentcompanyid()).append("</parentcompanyid>");
                sb.append("<shortname>").append(escapeXml(company.getShortname())).append("</shortname>");
                sb.append("<idno>").append(escapeXml(company.getIdno())).append("</idno>");
                // Floats are appended in Float.toString form, which fromxml reads back with
                // Float.parseFloat.
                sb.append("<gpsx>").append(company.getGpsx()).append("</gpsx>");
                sb.append("<gpsy>").append(company.getGpsy()).append("</gpsy>");
                sb.append("<xmppaccount>").append(escapeXml(company.getXmppaccount())).append("</xmppaccount>");
                sb.append("</Company>");
            }
        }
        sb.append("<pageitemcount>");
        sb.append(getPageitemcount());
        sb.append("</pageitemcount>");
        sb.append("</CompanyList>");
        return sb.toString();

    }

    /**
     * Same five-entity escaping as in Company, so "a<b" becomes "a&lt;b". A null input stays null.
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
     * Parses a page from xmlstr, reusing the given parser. The counter tags are read anywhere
     * outside a <Company> element. Tags not listed are skipped, and a non-numeric counter or id
     * makes the method throw. If the document holds no <Company> element, the returned object's
     * list stays null.
     */
    public static CompanyList fromxml(String xmlstr, XmlPullParser parser) throws Exception {
        int event = 0;
        CompanyList companyList = new CompanyList();
        parser.setInput(new StringReader(xmlstr));
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("pagecount".equals(parser.getName())) {
                        companyList.setPagecount(Integer.parseInt(parser.nextText().trim()));
                    } else if ("currentpage".equals(parser.getName())) {
                        companyList.setCurrentpage(Integer.parseInt(parser.nextText().trim()));
                    } else if ("pageitemcount".equals(parser.getName())) {
                        companyList.setPageitemcount(Integer.parseInt(parser.nextText().trim()));
                    } else if ("Company".equals(parser.getName())) {
                        Company company = new Company();
                        // Tags inside <Company> that are not listed below, including any counter
                        // tags, are ignored here rather than applied to the page.
                        while (!(event == XmlPullParser.END_TAG && "Company".equals(parser.getName()))) {
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    if ("companyid".equals(parser.getName())) {
                                        company.setCompanyid(Integer.parseInt(parser.nextText().trim()));
                                    } else if ("companytypecode".equals(parser.getName())) {
                                        company.setCompanytypecode(Integer.parseInt(parser.nextText().trim()));
                                    } else if ("parentcompanyid".equals(parser.getName())) {
                                        company.setParentcompanyid(Integer.parseInt(parser.nextText().trim()));
                                    } else if ("companyname".equals(parser.getName())) {
                                        company.setCompanyname(parser.nextText().trim());
                                    } else if ("areacode".equals(parser.getName())) {
                                        company.setAreacode(parser.nextText().trim());
                                    } else if ("address".equals(parser.getName())) {
                                        company.setAddress(parser.nextText().trim());
                                    } else if ("legalperson".equals(parser.getName())) {
                                        company.setLegalperson(parser.nextText().trim());
                                    } else if ("phone".equals(parser.getName())) {
                                        company.setPhone(parser.nextText().trim());
                                    } else if ("zipcode".equals(parser.getName())) {
                                        company.setZipcode(parser.nextText().trim());
                                    } else if ("businessscope".equals(parser.getName())) {
                                        company.setBusinessscope(parser.nextText().trim());
                                    } else if ("updatedate".equals(parser.getName())) {
                                        company.setUpdatedate(parser.nextText().trim());
                                    } else if ("createdate".equals(parser.getName())) {
                                        company.setCreatedate(parser.nextText().trim());
                                    } else if ("shortname".equals(parser.getName())) {
                                        company.setShortname(parser.nextText().trim());
                                    } else if ("idno".equals(parser.getName())) {
                                        company.setIdno(parser.nextText().trim());
                                    } else if ("xmppaccount".equals(parser.getName())) {
                                        company.setXmppaccount(parser.nextText().trim());
                                    } else if ("gpsx".equals(parser.getName())) {
                                        company.setGpsx(Float.parseFloat(parser.nextText().trim()));
                                    } else if ("gpsy".equals(parser.getName())) {
                                        company.setGpsy(Float.parseFloat(parser.nextText().trim()));
                                    }
                                    break;
                            }
                            event = parser.next();
                        }
                        // A record is added even if it had no recognised children. For example,
                        // <Company/> yields a Company with every field at its default.
                        companyList.add(company);
                    }
                    break;
            }
            // After an inner loop the parser sits on </Company>, and this call moves past it
            // before the outer switch runs again.
            event = parser.next();
        }
        return companyList;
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
     * Creates the ArrayList on first use. Duplicates are kept, and the order of calls becomes the
     * order toxml writes the records.
     */
    public void add(Company accountinfo) {
        if (companyList == null) {
            companyList = new ArrayList<Company>();
        }
        companyList.add(accountinfo);
    }

    public List<Company> getCompanyList() {
        return companyList;
    }

    /**
     * Keeps the caller's list object itself, so later changes made through either reference show
     * up in both.
     */
    public void setCompanyList(List<Company> companyList) {
        this.companyList = companyList;
    }

    /**
     * Requires a non-null list, meaning at least one add or a non-null setCompanyList beforehand;
     * otherwise companyList.iterator() throws NullPointerException.
     */
    public Iterator<Company> iterator() {
        return companyList.iterator();
    }
}
