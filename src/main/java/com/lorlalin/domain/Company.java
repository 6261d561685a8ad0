/*
 * Holds one company record as plain fields and converts it to and from a flat <Company> XML
 * element. toxml writes each field as a child tag and escapes the string fields, and fromxml reads
 * a string back through a caller-supplied XmlPullParser. fromxml matches child tags by name, so
 * their order does not matter. String fields start as empty strings, and their getters turn a
 * stored null into "", so toxml writes an empty element rather than the text null. Numeric fields
 * stay 0 when their tag is absent, and a numeric tag holding non-numeric text makes fromxml throw.
 */
package com.lorlalin.domain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Mutable bean with an implicit no-argument constructor. fromxml builds one with all defaults and
 * then overwrites only the fields whose tags it finds.
 */
public class Company {
    private int companyid;
    private String companyname = "";// 公司名称
    private int companytypecode;// 公司类型代码
    private String areacode = "";// 行政区域编码
    private String address = "";// 地址
    private String legalperson = "";// 法人
    private String phone = "";// 电话
    private String zipcode = "";// 邮政编码
    private String businessscope = "";// 服务范围
    private String updatedate = "";// 修改时间
    private String createdate = "";// 创建时间
    private int parentcompanyid;// 父级公司id
    private String shortname = "";// 公司简称
    private String idno = "";// 负责人身份证
    private String xmppaccount = "";// xmpp账号
    /**
     * Written by toxml in Float.toString form, for example 0.0 when unset, and read back with
     * Float.parseFloat, so a gpsx tag whose text is not a float makes fromxml throw.
     */
    private float gpsx;
    /**
     * Serialized and parsed exactly like gpsx.
     */
    private float gpsy;
    private String identifying_code = "";//识别码
    private String bankname="";//银行名称
    private String bankaccount="";//银行账号
    private String companylogo="";//公司logo
    private int operatorid;//运营商id

    /**
     * 与XML字符串转化
     */
    public String toxml() {
        // Builds the element by string concatenation. Numeric fields go in as Java's decimal text.
        // String fields pass through escapeXml by way of their getters, which never hand it null.
        // xmppaccount is written last, after operatorid; fromxml matches by tag name, so this
        // order does not affect reading back. For companyid 7 and name "A&B", the output starts
        // with "<Company><companyid>7</companyid><companyname>A&amp;B</companyname>". No XML
        // declaration is emitted, so the result can sit inside a larger document.
        return "<Company>" + "<companyid>" + getCompanyid() + "</companyid>" + "<companyname>" + escapeXml(getCompanyname())
                + "</companyname>" + "<companytypecode>" + getCompanytypecode() + "</companytypecode>" + "<areacode>"
                + escapeXml(getAreacode()) + "</areacode>" + "<address>" + escapeXml(getAddress()) + "</address>" + "<legalperson>"
                + escapeXml(getLegalperson()) + "</legalperson>" + "<phone>" + escapeXml(getPhone()) + "</phone>" + "<zipcode>"
                + escapeXml(getZipcode()) + "</zipcode>" + "<businessscope>" + escapeXml(getBusinessscope()) + "</businessscope>"
                + "<updatedate>" + escapeXml(getUpdatedate()) + "</updatedate>" + "<createdate>" + escapeXml(getCreatedate())
                + "</createdate>" + "<parentcompanyid>" + getParentcompanyid() + "</parentcompanyid>" + "<shortname>"
                + escapeXml(getShortname()) + "</shortname>" + "<idno>" + escapeXml(getIdno()) + "</idno>" + "<gpsx>" + getGpsx()
                + "</gpsx>" + "<gpsy>" + getGpsy() + "</gpsy>" + "<identifying_code>" + escapeXml(getIdentifying_code())
                + "</identifying_code>" + "<bankname>" + escapeXml(getBankname()) + "</bankname>" + "<bankaccount>"
                + escapeXml(getBankaccount()) + "</bankaccount>" + "<companylogo>" + escapeXml(getCompanylogo()) + "</companylogo>" + "<operatorid>" + getOperatorid() + "</operatorid>" + "<xmppaccount>" + escapeXml(getXmppaccount())
                + "</xmppaccount>" + "</Company>";
    }

    /**
     * Replaces the five XML-reserved characters with entities, so names or addresses holding them
     * keep the document well-formed. For example, "A&B <Co>" becomes "A&amp;B &lt;Co&gt;". A null
     * input gives null.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // The capacity starts at the input length because escaping only ever lengthens the text.
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Every other character, including non-ASCII text such as Chinese names, is copied
            // unchanged.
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
     * Parses a Company from xmlstr, reusing the given parser; setInput points it at the new string
     * and starts a fresh parse. Tags are matched by name wherever they appear in the document, not
     * only directly under <Company>. Unknown tags, including the root itself, are skipped. A field
     * whose tag is absent keeps its default, and if a tag repeats, the last value wins. Any
     * exception from the parser or from a number conversion propagates, so no partly filled object
     * is returned.
     */
    public static Company fromxml(String xmlstr, XmlPullParser parser) throws Exception {
        int event = 0;
        Company company = new Company();
        parser.setInput(new StringReader(xmlstr));
        // Right after setInput the event is START_DOCUMENT, and the loop runs until END_DOCUMENT.
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    if ("companyid".equals(parser.getName())) {
                        // nextText returns the element's text and leaves the parser on that
                        // element's END_TAG, so the parser.next() at the bottom of the loop moves
                        // past it. trim lets " 42 " parse as 42, while empty text throws
                        // NumberFormatException.
                        company.setCompanyid(Integer.parseInt(parser.nextText().trim()));
                    } else if ("companytypecode".equals(parser.getName())) {
                        company.setCompanytypecode(Integer.parseInt(parser.nextText().trim()));
                    } else if ("parentcompanyid".equals(parser.getName())) {
                        company.setParentcompanyid(Integer.parseInt(parser.nextText().trim()));
                    } else if ("companyname".equals(parser.getName())) {
                        // String values are trimmed as well, so leading or trailing spaces written
                        // by toxml are lost on a round trip. Entities such as &amp; come back
                        // decoded by the parser.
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
                        // Float.parseFloat also accepts what toxml writes, for example "0.0" or
                        // "113.25".
                        company.setGpsx(Float.parseFloat(parser.nextText().trim()));
                    } else if ("gpsy".equals(parser.getName())) {
                        company.setGpsy(Float.parseFloat(parser.nextText().trim()));
                    } else if ("identifying_code".equals(parser.getName())) {
                        company.setIdentifying_code(parser.nextText().trim());
                    } else if ("bankname".equals(parser.getName())) {
                        company.setBankname(parser.nextText().trim());
                    } else if ("bankaccount".equals(parser.getName())) {
                        company.setBankaccount(parser.nextText().trim());
                    } else if ("companylogo".equals(parser.getName())) {
                        company.setCompanylogo(parser.nextText().trim());
                    }else if("operatorid".equals(parser.getName())){
                        company.setOperatorid(Integer.parseInt(parser.nextText().trim()));
                    }
                    // Only START_TAG events are acted on; text, end tags and other events fall
                    // through to the advance below.
                    break;
            }
            event = parser.next();
        }
        return company;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    /**
     * Setters accept null, but this getter returns "" instead. The same holds for every String
     * getter in this class, which is why toxml never passes null to escapeXml.
     */
    public String getCompanyname() {
        if (companyname == null) {
            return "";
        }
        return companyname;
    }

    /**
     * Stores the value as given, null included; the null is only masked when read through the
     * getter.
     */
    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public int getCompanytypecode() {
        return companytypecode;
    }

    public void setCompanytypecode(int companytypecode) {
        this.companytypecode = companytypecode;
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

    public String getAddress() {
        if (address == null) {
            return "";
        }
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLegalperson() {
        if (legalperson == null) {
            return "";
        }
        return legalperson;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    public String getPhone() {
        if (phone == null) {
            return "";
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZipcode() {
        if (zipcode == null) {
            return "";
        }
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getBusinessscope() {
        if (businessscope == null) {
            return "";
        }
        return businessscope;
    }

    public void setBusinessscope(String businessscope) {
        this.businessscope = businessscope;
    }

    public String getUpdatedate() {
        if (updatedate == null) {
            return "";
        }
        return updatedate;
    }

    public void setUpdatedate(String updatedate) {
        this.updatedate = updatedate;
    }

    public String getCreatedate() {
        if (createdate == null) {
            return "";
        }
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public int getParentcompanyid() {
        return parentcompanyid;
    }

    public void setParentcompanyid(int parentcompanyid) {
        this.parentcompanyid = parentcompanyid;
    }

    public String getShortname() {
        if (shortname == null) {
            return "";
        }
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getIdno() {
        if (idno == null) {
            return "";
        }
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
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

    public float getGpsx() {
        return gpsx;
    }

    public void setGpsx(float gpsx) {
        this.gpsx = gpsx;
    }

    public float getGpsy() {
        return gpsy;
    }

    public void setGpsy(float gpsy) {
        this.gpsy = gpsy;
    }

    public String getIdentifying_code() {
        if (identifying_code == null) {
            return "";
        }
        return identifying_code;
    }

    public void setIdentifying_code(String identifying_code) {
        this.identifying_code = identifying_code;
    }

    public String getBankname() {
        if (bankname == null) {
            return "";
        }
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankaccount() {
        if (bankaccount == null) {
            return "";
        }
        return bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public String getCompanylogo() {
        if (companylogo == null) {
            return "";
        }
        return companylogo;
    }

    public void setCompanylogo(String companylogo) {
        this.companylogo = companylogo;
    }

    public int getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(int operatorid) {
        this.operatorid = operatorid;
    }

    @Override
    public String toString() {
        // Shows the company name, or "" when it is null or unset.
        return getCompanyname();
    }
}
