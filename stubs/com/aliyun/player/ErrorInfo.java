// Stand-in for Aliyun's player error (ErrorInfo of the AliPlayer SDK).
package com.aliyun.player;

public class ErrorInfo {
    /** This stand-in's code for a source it can't open (missing file, HTTP error, bad URL). */
    public static final int SOURCE_NOT_OPENED = 404;

    private final int code;
    private final String msg;

    ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
