// Stand-in for Aliyun's player error (ErrorInfo of the AliPlayer SDK).
package com.aliyun.player;

public class ErrorInfo {
    private final ErrorCode code;
    private final String msg;

    ErrorInfo(ErrorCode code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public enum ErrorCode {
        /** This stand-in's code for a source it can't open (missing file, HTTP error, bad URL). */
        SOURCE_NOT_OPENED(404);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
