package com.lorlalin.domain.base;

/**
 * The key/name entry of the lookup lists (plate types, picture types ...). It is an ISSEntry
 * without a default value, so it keeps ISSEntry's key-only equality and its name as toString.
 */
public class ISEntry extends ISSEntry {

	public ISEntry(){
	}
	public ISEntry(int key,String itemname){
		super(key, itemname, "");
	}
}
