/*
 * Holds the numeric pairing states the speaker reports, with their values 0 to 3.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.utils;

public class BTStatusCodes {

    /** Pairing: not started, under way, done, failed. */
    public enum BTStatus {
        BT_STATUS_NO(0), BT_STATUS_PROCESS(1), BT_STATUS_OK(2), BT_STATUS_FAILED(3);

        private final int value;

        BTStatus(int value) {
            this.value = value;
        }

        /**
         * The number the speaker uses for this state; BTResponseParser stores BT_STATUS_FAILED's 3
         * when it can't read an answer.
         */
        public int getValue() {
            return value;
        }
    }
}
