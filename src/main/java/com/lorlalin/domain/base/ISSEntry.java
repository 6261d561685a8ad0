/*
 * Holds one keyed entry with a name and a default value, and converts it to and from a small XML
 * fragment; toxml and fromxml must agree on the tag names key, itemname and defaultvalue.
 */
package com.lorlalin.domain.base;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class ISSEntry {

	private int key;
	private String itemname ="";
	private String defaultvalue ="";
	
	public ISSEntry(){
	}
	public ISSEntry(int key,String itemname,String defaultvalue){
		this.key = key;
		this.itemname = itemname;
		this.defaultvalue = defaultvalue;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
	public String getItemname() {
		return itemname ==null?"":itemname;
	}
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}
	public String getDefaultvalue() {
		return defaultvalue ==null?"":defaultvalue;
	}
	public void setDefaultvalue(String defaultvalue) {
		this.defaultvalue = defaultvalue;
	}

	public String toString(){
		return itemname ==null?"":itemname;
	}
	
	public String toxml(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<ISSEntry>");
		buffer.append("<key>").append(getKey()).append("</key>");
		buffer.append("<itemname>").append(escapeXml(getItemname())).append("</itemname>");
		buffer.append("<defaultvalue>").append(escapeXml(getDefaultvalue())).append("</defaultvalue>");
		buffer.append("</ISSEntry>");
		return buffer.toString();
	}
	
	/**
	 * Replaces & first so the ampersands it adds for &lt; and &gt; are not escaped a second time.
	 */
	private static String escapeXml(String text){
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Walks parser events up to END_DOCUMENT and fills a fresh entry from the three known tags,
	 * skipping any other tag. A missing tag leaves 0 or "", and text is trimmed. A non-numeric key
	 * lets the exception from parseInt reach the caller.
	 */
	public static ISSEntry fromxml(String xmlcontent, XmlPullParser xmlParser) throws Exception{
		ISSEntry entry = new ISSEntry();
		xmlParser.setInput(new StringReader(xmlcontent)); 
		int eventType = xmlParser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("key".equals(xmlParser.getName())) {
					entry.setKey(Integer.parseInt(xmlParser.nextText().trim()));
				} else if ("itemname".equals(xmlParser.getName())) {
					entry.setItemname(xmlParser.nextText().trim());
				} else if ("defaultvalue".equals(xmlParser.getName())) {
					entry.setDefaultvalue(xmlParser.nextText().trim());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlParser.next();
		}
		return entry;
	}
	
	/**
	 * Only the key counts, so entries with key 5 and different names are equal; this matches
	 * hashCode, which returns the key itself.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof ISSEntry)){
			return false;
		}
		ISSEntry issentry = (ISSEntry)o;
		return this.getKey()==issentry.getKey();
	}
	
	public int hashCode() {
		return getKey();
	}
	
	
}
