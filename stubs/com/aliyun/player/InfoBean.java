// Stand-in for Aliyun's player info (InfoBean of the AliPlayer SDK): what an info event tells.
package com.aliyun.player;

public class InfoBean {
    private final InfoCode code;
    private final long extraValue;

    InfoBean(InfoCode code, long extraValue) {
        this.code = code;
        this.extraValue = extraValue;
    }

    public InfoCode getCode() {
        return code;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public enum InfoCode {
        /** The play position in ms is the extra value. */
        CurrentPosition(2);

        private final int value;

        InfoCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
