package com.lorlalin.domain.erp;

import java.io.Serializable;

/**
 * Kind of a stock in or out document (codes in ERPConstIOType). The app only sends it as null.
 */
public class ERPIOType implements Serializable {
}
