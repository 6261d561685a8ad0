package com.qs.qserp.Utils;

/**
 * Values the screens share. COMPANY_ID is set at login from the init data. The request codes go to
 * startActivityForResult, RESULT_FINISH is a result code next to RESULT_OK (-1) and RESULT_CANCELED
 * (0), and the REFRESH_/GOODS_ADD codes tell MsgEvent requests on the RxBus apart. All codes differ
 * from each other and from 0, which MsgEvent(data) reports as its request.
 */
public class Constant {
    public static String COMPANY_ID;

    // result code
    public static final int RESULT_FINISH = 1;

    // startActivityForResult request codes
    public static final int GOOD_DETAIL = 11;
    public static final int ADD_GOODS = 12;
    public static final int EDIT_SERVICE = 13;
    public static final int ADD_SERVICE = 14;
    public static final int CHOOSE_ENGINEER = 15;
    public static final int MULTISELECT = 16;

    // RxBus MsgEvent requests
    public static final int REFRESH_SERVICE = 101;
    public static final int REFRESH_MATERIAL = 102;
    public static final int GOODS_ADD = 103;
    public static final int REFRESH_PRICE = 104;
    public static final int REFRESH_GOOD = 105;
    public static final int REFRESH_EXECUTION = 106;
}
