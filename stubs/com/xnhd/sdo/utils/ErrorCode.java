// Stand-in for the publisher's Unity bridge (com.xnhd.sdo.utils): the result codes sent to Unity.
package com.xnhd.sdo.utils;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_FAIL = 1;
}
