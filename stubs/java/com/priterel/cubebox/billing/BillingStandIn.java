// Stand-in for the payment gateway: its SDK is not on the package registries here (see README).
package com.priterel.cubebox.billing;

/**
 * Answers every payment as unpaid until a test calls setApproved(true); then each payment is
 * approved with a made-up transaction id and approval number.
 */
public class BillingStandIn {
    private static boolean approved = false;
    private static int count = 0;

    /**
     * Only tests call this; the app never approves a payment by itself.
     */
    public static void setApproved(boolean value) {
        approved = value;
    }

    /**
     * Pays amount won for goodName; null means the payment did not go through.
     */
    public static Approval pay(String goodName, int amount) {
        if (!approved) return null;
        count++;
        return new Approval(String.valueOf(amount), String.format("STANDIN%08d", count), String.format("%08d", count));
    }

    public static class Approval {
        public final String amount;
        public final String tid;
        public final String approveNo;

        Approval(String amount, String tid, String approveNo) {
            this.amount = amount;
            this.tid = tid;
            this.approveNo = approveNo;
        }
    }
}
