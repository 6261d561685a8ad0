/*
 * Holds one user record as plain fields and converts it to and from a flat XML string. toxml
 * writes every field inside a User element in a fixed order, passing each String getter's result
 * through escapeXml. fromxml feeds a caller-supplied pull parser and copies the text of each
 * element it recognises back through the setters. String getters turn a null field into "", so
 * escapeXml never receives null even after a setter was given null. A round trip keeps values,
 * except that fromxml trims surrounding whitespace and parses numeric fields with
 * Integer.parseInt.
 */
package com.lorlalin.domain;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class User {

    /**
     * Int fields start at 0 and String fields at "", so a User built by fromxml from a document
     * that lacks some elements keeps these defaults for them.
     */
    private int userid;
    private String username = "";
    private String password = "";
    private String surname = "";
    private String gender = "";
    private String email = "";
    private String phone = "";

    private int usertype;
    private int sendmail;
    private int block;

    /**
     * Dates, the IP and similar values are kept as text exactly as given; nothing in this class
     * checks their format.
     */
    private String birtherday = "";
    private String duty = "";
    private int isactivated;
    private String lastloginip = "";
    private String lastlogindate = "";
    private String createdate = "";
    private String updatedate = "";
    private int creator;
    private String areacode = "";
    private int companyid;
    private int userlevel;
    private String domain = "";
    private String activationdate = "";
    private String identifying_code = "";

    /**
     * Builds the XML with no declaration and no whitespace between elements; ints are appended as
     * decimal text without escaping. For userid 7 and username "a&b" the output starts
     * "<User><userid>7</userid><username>a&amp;b</username>". Element names here must stay
     * identical to the names fromxml compares against, or that field is lost on the way back.
     */
    public String toxml() {
        StringBuilder xmlStringBuilder = new StringBuilder();
        xmlStringBuilder.append("<User>");
        xmlStringBuilder.append("<userid>").append(getUserid()).append("</userid>");
        // Each String value is read through its getter rather than the raw field, because the
        // getter maps null to "" and escapeXml throws NullPointerException on null.
        xmlStringBuilder.append("<username>").append(escapeXml(getUsername())).append("</username>");
        xmlStringBuilder.append("<password>").append(escapeXml(getPassword())).append("</password>");
        xmlStringBuilder.append("<surname>").append(escapeXml(getSurname())).append("</surname>");
        xmlStringBuilder.append("<gender>").append(escapeXml(getGender())).append("</gender>");
        xmlStringBuilder.append("<email>").append(escapeXml(getEmail())).append("</email>");
        xmlStringBuilder.append("<phone>").append(escapeXml(getPhone())).append("</phone>");
        xmlStringBuilder.append("<usertype>").append(getUsertype()).append("</usertype>");
        xmlStringBuilder.append("<sendmail>").append(getSendmail()).append("</sendmail>");
        xmlStringBuilder.append("<block>").append(getBlock()).append("</block>");
        xmlStringBuilder.append("<birtherday>").append(escapeXml(getBirtherday())).append("</birtherday>");
        xmlStringBuilder.append("<duty>").append(escapeXml(getDuty())).append("</duty>");
        xmlStringBuilder.append("<isactivated>").append(getIsactivated()).append("</isactivated>");
        xmlStringBuilder.append("<lastloginip>").append(escapeXml(getLastloginip())).append("</lastloginip>");
        xmlStringBuilder.append("<lastlogindate>").append(escapeXml(getLastlogindate())).append("</lastlogindate>");
        xmlStringBuilder.append("<createdate>").append(escapeXml(getCreatedate())).append("</createdate>");
        xmlStringBuilder.append("<updatedate>").append(escapeXml(getUpdatedate())).append("</updatedate>");
        xmlStringBuilder.append("<creator>").append(getCreator()).append("</creator>");
        xmlStringBuilder.append("<areacode>").append(escapeXml(getAreacode())).append("</areacode>");
        xmlStringBuilder.append("<companyid>").append(getCompanyid()).append("</companyid>");
        xmlStringBuilder.append("<userlevel>").append(getUserlevel()).append("</userlevel>");
        xmlStringBuilder.append("<domain>").append(escapeXml(getDomain())).append("</domain>");
        xmlStringBuilder.append("<activationdate>").append(escapeXml(getActivationdate())).append("</activationdate>");
        xmlStringBuilder.append("<identifying_code>").append(escapeXml(getIdentifying_code())).append("</identifying_code>");
        xmlStringBuilder.append("</User>");

        return xmlStringBuilder.toString();
    }

    /**
     * Replaces the five characters XML predefines as entities, so "a<b & 'c'" becomes "a&lt;b
     * &amp; &apos;c&apos;". Text must not be null, since text.length() throws. The buffer is sized
     * to the input and grows only when entities are added.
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
                // Every other char, including control characters and non-ASCII text, is copied
                // unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Any element whose name matches is read, at any depth; the User root and any unknown element
     * fall through and are skipped. When a name appears twice the later value wins, because each
     * match simply calls the setter again.
     */
    public static User fromxml(String xmlString, XmlPullParser xmlparser) throws Exception {
        User user = new User();
        xmlparser.setInput(new StringReader(xmlString));
        // Right after setInput the parser reports START_DOCUMENT, so the loop begins before the
        // first tag.
        int eventtype = xmlparser.getEventType();
        while (eventtype != XmlPullParser.END_DOCUMENT) {
            // Only start tags are examined; text, end tags and other events are passed over by the
            // next() at the bottom of the loop.
            if (eventtype == XmlPullParser.START_TAG) {
                if ("userid".equals(xmlparser.getName())) {
                    // nextText returns the element's text and leaves the parser on its END_TAG.
                    // Integer.parseInt on the trimmed text turns " 42 " into 42, but throws
                    // NumberFormatException for "" or "7a", which aborts the whole parse with no
                    // partial result.
                    user.setUserid(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("username".equals(xmlparser.getName())) {
                    // Text is trimmed, so a username written as " bob " comes back as "bob";
                    // entities such as &amp; have already been decoded by the parser.
                    user.setUsername(xmlparser.nextText().trim());
                } else if ("password".equals(xmlparser.getName())) {
                    user.setPassword(xmlparser.nextText().trim());
                } else if ("surname".equals(xmlparser.getName())) {
                    user.setSurname(xmlparser.nextText().trim());
                } else if ("gender".equals(xmlparser.getName())) {
                    user.setGender(xmlparser.nextText().trim());
                } else if ("email".equals(xmlparser.getName())) {
                    user.setEmail(xmlparser.nextText().trim());
                } else if ("phone".equals(xmlparser.getName())) {
                    user.setPhone(xmlparser.nextText().trim());
                } else if ("usertype".equals(xmlparser.getName())) {
                    user.setUsertype(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("sendmail".equals(xmlparser.getName())) {
                    user.setSendmail(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("block".equals(xmlparser.getName())) {
                    user.setBlock(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("birtherday".equals(xmlparser.getName())) {
                    user.setBirtherday(xmlparser.nextText().trim());
                } else if ("duty".equals(xmlparser.getName())) {
                    user.setDuty(xmlparser.nextText().trim());
                } else if ("isactivated".equals(xmlparser.getName())) {
                    user.setIsactivated(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("lastloginip".equals(xmlparser.getName())) {
                    user.setLastloginip(xmlparser.nextText().trim());
                } else if ("lastlogindate".equals(xmlparser.getName())) {
                    user.setLastlogindate(xmlparser.nextText().trim());
                } else if ("createdate".equals(xmlparser.getName())) {
                    user.setCreatedate(xmlparser.nextText().trim());
                } else if ("updatedate".equals(xmlparser.getName())) {
                    user.setUpdatedate(xmlparser.nextText().trim());
                } else if ("creator".equals(xmlparser.getName())) {
                    user.setCreator(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("areacode".equals(xmlparser.getName())) {
                    user.setAreacode(xmlparser.nextText().trim());
                } else if ("companyid".equals(xmlparser.getName())) {
                    user.setCompanyid(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("userlevel".equals(xmlparser.getName())) {
                    user.setUserlevel(Integer.parseInt(xmlparser.nextText().trim()));
                } else if ("domain".equals(xmlparser.getName())) {
                    user.setDomain(xmlparser.nextText().trim());
                } else if ("activationdate".equals(xmlparser.getName())) {
                    user.setActivationdate(xmlparser.nextText().trim());
                } else if ("identifying_code".equals(xmlparser.getName())) {
                    user.setIdentifying_code(xmlparser.nextText().trim());
                }
            }
            // Needed on every pass, including after nextText; without it the loop would see the
            // same event forever.
            eventtype = xmlparser.next();
        }
        // Returned even when no known element was found, with every field at its default.
        return user;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * Returns "" for a null field so callers and toxml never see null; the same rule holds for
     * every String getter in this class.
     */
    public String getUsername() {
        return username == null ? "" : username;
    }

    /**
     * Stores null as given; only the getter hides it.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSurname() {
        return surname == null ? "" : surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getGender() {
        return gender == null ? "" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getSendmail() {
        return sendmail;
    }

    public void setSendmail(int sendmail) {
        this.sendmail = sendmail;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public String getBirtherday() {
        return birtherday == null ? "" : birtherday;
    }

    public void setBirtherday(String birtherday) {
        this.birtherday = birtherday;
    }

    public String getDuty() {
        return duty == null ? "" : duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public int getIsactivated() {
        return isactivated;
    }

    public void setIsactivated(int isactivated) {
        this.isactivated = isactivated;
    }

    public String getLastloginip() {
        return lastloginip == null ? "" : lastloginip;
    }

    public void setLastloginip(String lastloginip) {
        this.lastloginip = lastloginip;
    }

    public String getLastlogindate() {
        return lastlogindate == null ? "" : lastlogindate;
    }

    public void setLastlogindate(String lastlogindate) {
        this.lastlogindate = lastlogindate;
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

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public String getAreacode() {
        return areacode == null ? "" : areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public int getCompanyid() {
        return companyid;
    }

    public void setCompanyid(int companyid) {
        this.companyid = companyid;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public String getDomain() {
        return domain == null ? "" : domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getActivationdate() {
        return activationdate == null ? "" : activationdate;
    }

    public void setActivationdate(String activationdate) {
        this.activationdate = activationdate;
    }

    /**
     * Same null-to-"" rule as the other String getters; this is the last element toxml writes
     * inside User.
     */
    public String getIdentifying_code() {
        return identifying_code == null ? "" : identifying_code;
    }

    public void setIdentifying_code(String identifying_code) {
        this.identifying_code = identifying_code;
    }

}
