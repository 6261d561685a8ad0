/*
 * Holds one page of ISSEntry records with three paging counters, and converts them to and from a
 * small XML form. toxml writes a fixed layout: an ISSEntryList root, then pagecount, currentpage
 * and pageitemcount, then one ISSEntry element per entry with key, itemname and defaultvalue
 * children. fromxml reads that layout back through an XmlPullParser the caller supplies. The entry
 * list starts null and is created by addISSEntry on first use, so an instance that never received
 * an entry has a null list.
 */
package com.lorlalin.domain.base;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ISSEntryList {
	private int pagecount;
	private int currentpage;
	private int pageitemcount;
	/**
	 * Stays null until the first addISSEntry or a non-null setissEntrylist. toxml treats null and
	 * empty the same way and writes no ISSEntry elements for either.
	 */
	private List<ISSEntry> issEntrylist;
	
	public String toxml(){
		StringBuilder xmlfile = new StringBuilder();
		xmlfile.append("<").append("ISSEntryList").append(">");
		xmlfile.append("<").append("pagecount").append(">");
		xmlfile.append(this.getPagecount());
		xmlfile.append("</").append("pagecount").append(">");
		xmlfile.append("<").append("currentpage").append(">");
		xmlfile.append(this.getCurrentpage());
		xmlfile.append("</").append("currentpage").append(">");
		xmlfile.append("<").append("pageitemcount").append(">");
		xmlfile.append(this.getPageitemcount());
		xmlfile.append("</").append("pageitemcount").append(">");
		if(this.issEntrylist!=null&&this.issEntrylist.size()>0){
			for(ISSEntry iss:issEntrylist){
				xmlfile.append("<").append("ISSEntry").append(">");
				xmlfile.append("<").append("key").append(">");
				xmlfile.append(iss.getKey());
				xmlfile.append("</").append("key").append(">");
				xmlfile.append("<").append("itemname").append(">");
				// Only the two text fields go through escapeXml; the key is appended as it is.
				xmlfile.append(escapeXml(iss.getItemname()));
				xmlfile.append("</").append("itemname").append(">");
				xmlfile.append("<").append("defaultvalue").append(">");
				xmlfile.append(escapeXml(iss.getDefaultvalue()));
				xmlfile.append("</").append("defaultvalue").append(">");
				xmlfile.append("</").append("ISSEntry").append(">");
			}
		}
		xmlfile.append("</").append("ISSEntryList").append(">");
		return xmlfile.toString();
	}
	
	/**
	 * Escapes the three characters that would break element content. & is replaced first, so the
	 * ampersands added by &lt; and &gt; are not escaped a second time. For example, "a<b&c"
	 * becomes "a&lt;b&amp;c". Quotes are left unchanged because these values are only written as
	 * element text.
	 */
	private static String escapeXml(String s){
		if(s==null){
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Matches tags by name wherever they appear, so the order of the three counters does not
	 * matter and unknown tags are passed over. A counter or key that is not a number makes
	 * Integer.parseInt throw NumberFormatException, and that exception propagates to the caller.
	 * setInput points the parser at the new string, so one parser can be reused across calls.
	 */
	public static ISSEntryList fromxml(String xmldoc,XmlPullParser parser) throws Exception {
		ISSEntryList iseentrylist=new ISSEntryList();
		ISSEntry issentry=null;
		parser.setInput(new StringReader(xmldoc));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
			if("pagecount".equals(parser.getName())){
				iseentrylist.setPagecount(Integer.parseInt(parser.nextText().trim()));
			}else if("currentpage".equals(parser.getName())){
				iseentrylist.setCurrentpage(Integer.parseInt(parser.nextText().trim()));
			}else if("pageitemcount".equals(parser.getName())){
				iseentrylist.setPageitemcount(Integer.parseInt(parser.nextText().trim()));
			}else if("ISSEntry".equals(parser.getName())){
				issentry=new ISSEntry();
				// Consumes events until the matching ISSEntry end tag. The loop starts on the
				// ISSEntry start tag itself, which matches none of the three field names. After
				// nextText the parser sits on the field's end tag, and the next() below moves past
				// it. A missing field keeps ISSEntry's default value.
				while(!(eventType == XmlPullParser.END_TAG&&"ISSEntry".equals(parser.getName()))){
					if(eventType == XmlPullParser.START_TAG){
						if("key".equals(parser.getName())){
							issentry.setKey(Integer.parseInt(parser.nextText().trim()));
						}else if("itemname".equals(parser.getName())){
							issentry.setItemname(parser.nextText().trim());
						}else if("defaultvalue".equals(parser.getName())){
							issentry.setDefaultvalue(parser.nextText().trim());
						}
					}
					eventType=parser.next();
				}
				iseentrylist.addISSEntry(issentry);
				}
			break;
			case XmlPullParser.END_TAG:
				break;
			}
			// After the inner loop this steps past the ISSEntry end tag; otherwise it steps past
			// the current event.
			eventType=parser.next();
		}
		return iseentrylist;
	}
	
	/**
	 * Creates the list on the first add, so entries can be added to a fresh instance.
	 */
	public void addISSEntry(ISSEntry iss){
		if(issEntrylist==null){
			issEntrylist=new ArrayList<ISSEntry>();
		}
		issEntrylist.add(iss);
	}
	
	public List<ISSEntry> getissEntrylist(){
		return this.issEntrylist;
	}
	public void setissEntrylist(List<ISSEntry> issentries){
		this.issEntrylist=issentries;
	}
	
	/**
	 * Iterates the list as it is held. A list must exist first, either from an add or from a
	 * non-null setissEntrylist.
	 */
	public Iterator<ISSEntry> isseIterator(){
		return this.issEntrylist.iterator();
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
}
