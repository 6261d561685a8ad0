/*
 * Static values shared across the program: a timeout, a page size, a fixed base address and two
 * small integer lookup tables. The static block fills both tables with the same keys, 11, 12 and
 * 13, and flowtype2fu selects one of them by key 0 or 1.
 */
package com.lorlalin.domain.base;

import java.util.HashMap;
import java.util.Map;

public class globalparam {
  public static final int TIMEOUT=20000;
  public static final int PAGEITEMCOUNT=10;
  public static final Map<Integer,Map<Integer,Integer>> flowtype2fu=new HashMap<Integer,Map<Integer,Integer>>();
  private final static String urlpre="http://www.service.example:8080/";
  public static final Map<Integer,Integer> flowsn2huserlevel=new HashMap<Integer,Integer>();
  public static final Map<Integer,Integer> flowsn2luserlevel=new HashMap<Integer,Integer>();
  static{
	  flowsn2huserlevel.put(11, 1);
	  flowsn2huserlevel.put(12, 0);
	  flowsn2huserlevel.put(13, 1);
	  
	  flowsn2luserlevel.put(11, 3);
	  flowsn2luserlevel.put(12, 2);
	  flowsn2luserlevel.put(13, 3);
	  
	  // The outer map holds these same mutable map objects, so a change to either inner map also
	  // shows through flowtype2fu.
	  flowtype2fu.put(0, flowsn2huserlevel);
	  flowtype2fu.put(1, flowsn2luserlevel);
  }
  
  /**
   * Returns the same base string for every model value.
   */
  public static String geturlpre(int model){
	  return urlpre;
  }
}
