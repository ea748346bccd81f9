/*
 * Pairs each numeric transaction status with a message for the user; getId gives the number and
 * getText the message.
 */
package pl.mimedex.ibokmobile.payment_service;

/**
 * The ids are the numeric transaction statuses of the pay endpoint.
 */
public enum EnumResultTransaction {
    startedTransaction(0, "Transakcja w trakcie realizacji"),
    successTransaction(1, "Transakcja zako\u0144czona z sukcesem"),
    rejectTransaction(2, "Transakcja odrzucona"),
    failureTransaction(3, "B\u0142\u0105d transakcji");

    /**
     * Ids run 0 to 3 in declaration order, the same as each constant's ordinal.
     */
    private int id;
    private String text;

    EnumResultTransaction(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
