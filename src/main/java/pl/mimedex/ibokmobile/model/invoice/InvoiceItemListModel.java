/*
 * Maps one invoice row from JSON through Gson. Amounts and most other values are kept as the
 * strings the JSON sends, next to an int id and a local expandable flag. Setters let code change
 * every field except transactionsId, which only deserialization fills.
 */
package pl.mimedex.ibokmobile.model.invoice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Single item of {@link InvoiceListModel}
 */


@SuppressWarnings({"unused", "WeakerAccess"})
public class InvoiceItemListModel {

    // Primitive int, so a missing "id" key leaves it at 0 rather than null, and 0 can't be told
    // apart from a real id of 0.
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("nd")
    @Expose
    private String nd;
    @SerializedName("nw")
    @Expose
    private String nw;
    @SerializedName("className")
    @Expose
    private String className;
    // Amounts stay the raw JSON strings. This class does no number parsing or formatting, so the
    // decimal separator and precision pass through unchanged and callers must parse them before
    // any arithmetic.
    @SerializedName("brutto")
    @Expose
    private String brutto;
    @SerializedName("netto")
    @Expose
    private String netto;
    @SerializedName("vat")
    @Expose
    private String vat;
    @SerializedName("pd")
    @Expose
    private String pd;
    @SerializedName("paid")
    @Expose
    private String paid;
    @SerializedName("idrec")
    @Expose
    private String idrec;
    // Has a getter but no setter, so only deserialization fills it; it stays null when the key is
    // absent.
    @SerializedName("transactionsId")
    @Expose
    private String transactionsId;

    // Has neither @SerializedName nor @Expose. A Gson that requires @Expose skips it, so it stays
    // false after parsing until setExpandable is called.
    private boolean isExpandable = false;

    /**
     * @return unique id
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return data
     */
    public String getNd() {
        return nd;
    }

    public void setNd(String nd) {
        this.nd = nd;
    }

    /**
     * @return numer faktury
     */
    public String getNw() {
        return nw;
    }

    public void setNw(String nw) {
        this.nw = nw;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return wartosc brutto
     */
    public String getBrutto() {
        return brutto;
    }

    public void setBrutto(String brutto) {
        this.brutto = brutto;
    }

    /**
     * @return wartość netto
     */
    public String getNetto() {
        return netto;
    }

    public void setNetto(String netto) {
        this.netto = netto;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public String getIdrec() {
        return idrec;
    }

    public String getTransactionsId() {
        return transactionsId;
    }

    public void setIdrec(String idrec) {
        this.idrec = idrec;
    }

    /**
     * @return czy pozycja moze być rozwinieta
     */
    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

}
