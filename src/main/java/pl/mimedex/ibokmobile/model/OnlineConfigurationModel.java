/*
 * Maps the JSON configuration object onto typed fields, with each @SerializedName giving the JSON
 * key. @Expose marks every field as included when Gson is built to skip non-exposed fields. Keys
 * absent from the JSON leave the Java defaults, null or 0. Most flags stay as raw strings, but
 * getDownloadInvoices and getIsAttachReadoutPhoto turn theirs into booleans that default to true.
 */
package pl.mimedex.ibokmobile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineConfigurationModel {

    @SerializedName("lastlogged")
    @Expose
    private String lastlogged;

    /**
     * Parsed as an int, so a non-numeric JSON value makes Gson fail the whole parse.
     */
    @SerializedName("language")
    @Expose
    private int language;

    @SerializedName("tel")
    @Expose
    private String tel;

    /**
     * Also an int; a missing key leaves 0.
     */
    @SerializedName("timeout")
    @Expose
    private int timeout;

    @SerializedName("regulations")
    @Expose
    private String regulations;

    @SerializedName("payment")
    @Expose
    private String payment;

    @SerializedName("paymenttype")
    @Expose
    private String paymenttype;

    @SerializedName("smartgisurl")
    @Expose
    private String smartgisUrl;

    /**
     * The JSON key is "company", but the field is companyName.
     */
    @SerializedName("company")
    @Expose
    private String companyName;

    @SerializedName("pbnbackpage")
    @Expose
    private String pbnBackPage;

    @SerializedName("pbnbackpagereject")
    @Expose
    private String pbnBackPageReject;

    @SerializedName("p24token")
    @Expose
    private String p24token;

    @SerializedName("regulationmobile")
    @Expose
    private String regulationMobile;

    @SerializedName("regulationrodo")
    @Expose
    private String regulationRodo;

    /**
     * Kept as raw text, unlike the two flags below, which have boolean getters.
     */
    @SerializedName("isregistrytel")
    @Expose
    private String isRegistryTel;

    @SerializedName("downloadinvoices")
    @Expose
    private String downloadInvoices;
    
    /**
     * The JSON key "notifyreadoutv1attachment" is read into this flag, which
     * getIsAttachReadoutPhoto turns into a boolean.
     */
    @SerializedName("notifyreadoutv1attachment")
    @Expose
    private String isAttachReadoutPhoto;

    /**
     * Read from the "a11ylink" key.
     */
    @SerializedName("a11ylink")
    @Expose
    private String declarationOfAvailabilityUrl;
    
    public String getLastlogged() {
        return lastlogged;
    }

    public void setLastlogged(String lastlogged) {
        this.lastlogged = lastlogged;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getRegulations() {
        return regulations;
    }

    public void setRegulations(String regulations) {
        this.regulations = regulations;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPaymenttype() {
        return paymenttype;
    }

    public void setPaymenttype(String paymenttype) {
        this.paymenttype = paymenttype;
    }

    public String getSmartgisUrl() {
        return smartgisUrl;
    }

    public void setSmartgisUrl(String smartgisUrl) {
        this.smartgisUrl = smartgisUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPbnBackPage() {
        return pbnBackPage;
    }

    public void setPbnBackPage(String pbnBackPage) {
        this.pbnBackPage = pbnBackPage;
    }

    public String getPbnBackPageReject() {
        return pbnBackPageReject;
    }

    public void setPbnBackPageReject(String pbnBackPageReject) {
        this.pbnBackPageReject = pbnBackPageReject;
    }

    public String getP24token() {
        return p24token;
    }

    public void setP24token(String p24token) {
        this.p24token = p24token;
    }

    public String getRegulationMobile() {
        return regulationMobile;
    }

    public void setRegulationMobile(String regulationMobile) {
        this.regulationMobile = regulationMobile;
    }

    public String getRegulationRodo() {
        return regulationRodo;
    }

    public void setRegulationRodo(String regulationRodo) {
        this.regulationRodo = regulationRodo;
    }

    /**
     * Returns the raw string, with no default and no conversion.
     */
    public String getIsRegistryTel() {
        return isRegistryTel;
    }

    /**
     * A missing or empty value enables the feature; otherwise only "1" does, so "1" gives true
     * while "0" or "true" give false.
     */
    public boolean getDownloadInvoices() {
        if (this.downloadInvoices == null || this.downloadInvoices.isEmpty()) {
            return true;
        }

        return this.downloadInvoices.equals("1");
    }

    /**
     * Same rule as getDownloadInvoices: null or "" gives true, and otherwise the result is true
     * only for "1".
     */
    public boolean getIsAttachReadoutPhoto() {
        if (this.isAttachReadoutPhoto == null || this.isAttachReadoutPhoto.isEmpty()) {
            return true; //default
        }

        return this.isAttachReadoutPhoto.equals("1");
    }

    public void setIsAttachReadoutPhoto(String isAttachReadoutPhoto) {
        this.isAttachReadoutPhoto = isAttachReadoutPhoto;
    }

    public String getDeclarationOfAvailabilityUrl() {
        return declarationOfAvailabilityUrl;
    }

}
