package com.qihoo.gamecenter.sdk.common;

/**
 * The carrier pay channels: the code the server lists each under, and its bit in the operator
 * flags.
 */
public final class PayChannel {

    public enum Operator {
        /**
         * The flags are distinct bits, so several channels fit in one int. For example, 5 means
         * CMCC_YBK and CTCC_LT.
         */
        CMCC_YBK("YDYBK", 1), CUCC_YBK("LTYBK", 2), CTCC_LT("DXLT", 4);

        private final String code;
        private final int flag;

        Operator(String code, int flag) {
            this.code = code;
            this.flag = flag;
        }

        public String getCode() {
            return code;
        }

        public int getFlag() {
            return flag;
        }
    }

    public enum Type {
        CMCC_YBK(Operator.CMCC_YBK), CUCC_YBK(Operator.CUCC_YBK), CTCC_LT(Operator.CTCC_LT);

        private final Operator operator;

        Type(Operator operator) {
            this.operator = operator;
        }

        public boolean matches(int flags) {
            // For example, flags 6 match CUCC_YBK and CTCC_LT but not CMCC_YBK.
            return (flags & operator.getFlag()) != 0;
        }
    }
}
