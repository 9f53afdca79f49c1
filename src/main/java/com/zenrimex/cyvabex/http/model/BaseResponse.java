/*
 * Wraps a server reply as a numeric result code, a reason string and a typed data payload, with
 * named constants for the codes callers compare against.
 */
package com.zenrimex.cyvabex.http.model;

public class BaseResponse<T> {

    /**
     * The only success code; every other constant here names a failure.
     */
    public static final int RESULT_OK = 1;

    /**
     * By their names, the failure codes fall into ranges: 1000s for parameter errors, 3000s for
     * limits and VIP state, 4000s for account and package checks, and 5000s for service and
     * calling conditions.
     */
    public static final int RESULT_FAIL_PARAMETER_ERROR_1000 = 1000;
    public static final int RESULT_FAIL_PARAMETER_ERROR_1001 = 1001;
    public static final int RESULT_FAIL_PARAMETER_ERROR_1035 = 1035;

    public static final int RESULT_FAIL_RUN_OUT_OF_TIME = 5000;
    public static final int RESULT_FAIL_SERVICE_NOT_BEEN_ACTIVATED = 5001;
    public static final int RESULT_FAIL_COUNTRY_NOT_SUPPORTED = 5002;
    public static final int RESULT_FAIL_TO_PHONE_BANNED = 5003;
    public static final int RESULT_FAIL_NOT_FRIEND_OF_PEER = 5004;
    public static final int RESULT_FAIL_SELF_NOT_BIND_PHONE = 5005;
    public static final int RESULT_FAIL_OUT_CALL_SERVICE_UNAVAILABLE = 5006;
    public static final int RESULT_FAIL_NOT_MY_FRIEND = 5007;
    public static final int RESULT_FAIL_PEER_NOT_BIND_PHONE = 5008;
    public static final int RESULT_FAIL_NOT_ELIGIBLE_TO_GET = 5012;
    public static final int RESULT_FAIL_REACH_FREE_TIME_LIMIT = 5013;

    public static final int RESULT_FAIL_MONTH_LIMIT = 3002;
    public static final int RESULT_FAIL_HOUR_LIMIT = 3003;
    public static final int RESULT_FAIL_NOT_VIP = 3004;
    public static final int RESULT_FAIL_VIP_EXPIRED = 3005;

    public static final int RESULT_FAIL_VIRTUAL_NUMBER = 4026;
    public static final int RESULT_FAIL_UNREGISTERED = 4017;
    public static final int RESULT_FAIL_UNKNOWN_PACKAGE_NAME = 4015;


    /**
     * There are no setters, so a directly built instance keeps result 0, which matches no
     * constant, with null reason and data.
     */
    private int result;
    private String reason;
    private T data;

    public T getData() {
        return data;
    }

    public String getReason() {
        return reason;
    }

    public int getResult() {
        return result;
    }

    /**
     * Prints data through its own toString, so subclasses such as PurchaseResponse show the nested
     * payload text.
     */
    @Override
    public String toString() {
        return "result=" + result +
                ", reason='" + reason + '\'' +
                ", data=" + data;
    }
}
