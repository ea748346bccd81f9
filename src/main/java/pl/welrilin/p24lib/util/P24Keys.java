/*
 * Central table of the library's fixed strings: gateway and configuration addresses, p24_ form
 * field names, per-item key formats filled with an index, javascript: URL templates filled by
 * String.format, preference keys, crypto and certificate names, and pinned hosts with their
 * certificate data. Each constant stores a value and an address flag, and its text is read only
 * through toString. For address constants, toString checks the system property p24lib.gateway on
 * each call and, when it is set, replaces everything up to the end of p24.example with the
 * property's value; all other constants return their value unchanged.
 */
package pl.welrilin.p24lib.util;

/**
 * Stałe biblioteki. Adresy bramki i konfiguracji (address = true) wskazują hosty zastępcze;
 * właściwość systemowa "p24lib.gateway" (np. "http://127.0.0.1:8080") podmienia ich host.
 */
public enum P24Keys {
    /**
     * The true flag marks address constants, the only ones toString may rewrite.
     */
    DEFAULT_P24_URL(true, "https://secure.p24.example/"),
    SANDBOX_P24_URL(true, "https://sandbox.p24.example/"),
    /**
     * With the property set, this becomes the property value alone: indexOf gives 0, and
     * substring(11) is empty.
     */
    P24_URL_DOMAIN(true, "p24.example"),
    /**
     * With the property set to H, this becomes H followed by /mobile/return; secure and sandbox
     * addresses then share the same host H.
     */
    URL_RETURN(true, "https://secure.p24.example/mobile/return"),
    BANK_PACKAGE_URL(true, "https://secure.p24.example/mobile/config"),
    GP_RPC_URL(true, "https://secure.p24.example/api/googlepay"),
    GP_RPC_URL_SANDBOX(true, "https://sandbox.p24.example/api/googlepay"),
    /**
     * From here on constants use the one-argument constructor, so the gateway property never
     * changes them.
     */
    TRN_DIRECT_URL_POSTFIX("trnDirect"),
    TRN_REQUEST_URL_POSTFIX("trnRequest/"),
    HTTPS("https://"),

    KEY_MERCHANT_ID("p24_merchant_id"),
    KEY_POS_ID("p24_pos_id"),
    KEY_SESSION_ID("p24_session_id"),
    KEY_AMOUNT("p24_amount"),
    KEY_CURRENCY("p24_currency"),
    KEY_DESCRIPTION("p24_description"),
    KEY_EMAIL("p24_email"),
    KEY_COUNTRY("p24_country"),
    KEY_SIGN("p24_sign"),
    KEY_CLIENT("p24_client"),
    KEY_ADDRESS("p24_address"),
    KEY_CITY("p24_city"),
    KEY_ZIP("p24_zip"),
    KEY_PHONE("p24_phone"),
    KEY_LANGUAGE("p24_language"),
    KEY_METHOD("p24_method"),
    KEY_URL_RETURN("p24_url_return"),
    KEY_URL_STATUS("p24_url_status"),
    KEY_TIME_LIMIT("p24_time_limit"),
    KEY_CHANNEL("p24_channel"),
    KEY_SHIPPING("p24_shipping"),
    KEY_TRANSFER_LABEL("p24_transfer_label"),
    KEY_METHOD_REF_ID("p24_method_ref_id"),
    KEY_MOBILE_LIB("p24_mobile_lib"),
    KEY_MOBILE("p24_mobile"),
    KEY_ENCODING("p24_encoding"),
    KEY_SDK_VERSION("p24_sdk_version"),
    KEY_API_VERSION("p24_api_version"),
    /**
     * The _FORMAT keys take the item index through %d in String.format, one key set per cart item;
     * index 1 gives p24_name_1.
     */
    KEY_NAME_FORMAT("p24_name_%d"),
    KEY_DESCRIPTION_FORMAT("p24_description_%d"),
    KEY_QUANTITY_FORMAT("p24_quantity_%d"),
    KEY_PRICE_FORMAT("p24_price_%d"),
    KEY_NUMBER_FORMAT("p24_number_%d"),
    KEY_TARGET_AMOUNT_FORMAT("p24_target_amount_%d"),
    KEY_TARGET_POS_ID_FORMAT("p24_target_pos_id_%d"),

    GP_GATEWAY("p24"),
    GP_MERCHANT_ID_KEY("gatewayMerchantId"),
    GP_TRN_TOKEN("trnToken"),
    RPC_INIT_RESPONSE("response"),
    RPC_INIT_ACTION("action"),
    RPC_INIT_ACTION_1("1"),
    RPC_INIT_ACTION_2("2"),
    RPC_INIT_ACTION_3("3"),
    RPC_INIT_ACTION_4("4"),
    RPC_INIT_ACTION_5("5"),
    RPC_INIT_ACTION_6("6"),

    P24_BANK_DIR("p24banks"),
    BANKS_FILE_NAME("banks.txt"),
    BANKS_FILE_VERSION("version.txt"),
    BANKS_FILE_ZIP("/p24banks.zip"),
    BANK_DIR_NAME("banks/"),
    FEATURE_CONFIG_FILE_NAME("features.txt"),
    USER_AGENT_FILE_NAME("useragent.txt"),
    MIN_CHROME_VERSION("min_chrome_version"),
    COMMON_JS_FILE_NAME("common"),
    BANK_PARAM_1("param1"),
    BANK_PARAM_2("param2"),
    BANK_PARAM_3("param3"),
    BANK_PARAM_4("param4"),
    BANK_PARAM_5("param5"),
    BANK_PARAM_6("param6"),
    BANK_PARAM_7("param7"),
    BANK_PARAM_8("param8"),

    /**
     * In templates that wrap %s in single quotes, the filled text sits inside a JS string literal,
     * so an unescaped single quote or line break in it ends the literal early.
     */
    INSERT_JS_CONTENT_FORMAT_JS("javascript:(function(){var s=document.createElement('script');s.text='%s';document.head.appendChild(s);})()"),
    INSERT_JS_CONTENT_FORMAT_JS_2("javascript:(function(){%s})()"),
    INSERT_CSS_CONTENT_FORMAT_JS("javascript:(function(){var s=document.createElement('style');s.innerHTML='%s';document.head.appendChild(s);})()"),
    SET_INTERFACE_NAME_FORMAT_JS("javascript:(function(){window.p24InterfaceName='%s';})()"),
    SET_SMS_PASS_FORMAT_JS("javascript:(function(){p24SetSmsPassword('%s');})()"),
    /**
     * Here the two %s are not quoted, so each argument must already be a valid JS expression, such
     * as a quoted string.
     */
    WRITE_CREDENTIALS_FORMAT_JS("javascript:(function(){p24WriteCredentials(%s,%s);})()"),
    /**
     * The %s names a JS interface on window; paymentFormsLoaded is called only when the page has
     * at least one form.
     */
    PAYMENT_FORMS_LOADED_CHECK_JS("javascript:(function(){if(document.forms.length>0)window.%s.paymentFormsLoaded();})()"),
    JS_INTERFACE_PREFIX("P24Bank_"),
    PLAIN_CONTENT_HTML("<html><body></body></html>"),

    P24_LIB_PREFERENCES("p24lib"),
    SMS_ACTION_KEY("sms_action"),
    SMS_ACTION_ASK_FOR_PERMISSION_KEY("sms_ask_for_permission"),
    CREDENTIALS_ACTION_KEY("credentials_action"),
    MOBILE_STYLES_KEY("mobile_styles"),

    ALGORITHM_1("SHA-256"),
    FORMAT_1("%02X"),
    ALGORITHM_2("MD5"),
    DECRYPT_DATA_TRANSFORMATION2("AES/ECB/PKCS5Padding"),
    STORE_ALGORITHM("AES"),
    DEFAULT_KEY_SALT("p24lib"),
    X509("X.509"),
    /**
     * Each pinned host has three certificate and three fingerprint slots, and every slot takes the
     * same Pin value.
     */
    ROOT_SECURE_CERTIFICATE_HOST("secure.p24.example"),
    ROOT_SECURE_CERTIFICATE_1(Pin.CERT),
    ROOT_SECURE_CERTIFICATE_2(Pin.CERT),
    ROOT_SECURE_CERTIFICATE_3(Pin.CERT),
    ROOT_SECURE_CERTIFICATE_FINGERPRINT_1(Pin.FINGERPRINT),
    ROOT_SECURE_CERTIFICATE_FINGERPRINT_2(Pin.FINGERPRINT),
    ROOT_SECURE_CERTIFICATE_FINGERPRINT_3(Pin.FINGERPRINT),
    /**
     * Host names are plain values, not addresses, so the gateway property leaves them as they are
     * even while it rewrites the URLs above.
     */
    ROOT_SSL_CERTIFICATE_HOST("sandbox.p24.example"),
    ROOT_SSL_CERTIFICATE_1(Pin.CERT),
    ROOT_SSL_CERTIFICATE_2(Pin.CERT),
    ROOT_SSL_CERTIFICATE_3(Pin.CERT),
    ROOT_SSL_CERTIFICATE_FINGERPRINT_1(Pin.FINGERPRINT),
    ROOT_SSL_CERTIFICATE_FINGERPRINT_2(Pin.FINGERPRINT),
    ROOT_SSL_CERTIFICATE_FINGERPRINT_3(Pin.FINGERPRINT);

    private final boolean address;
    private final String value;

    P24Keys(String value) {
        this(false, value);
    }

    P24Keys(boolean address, String value) {
        this.address = address;
        this.value = value;
    }

    @Override
    public String toString() {
        // The property is read on each call, so setting or clearing it affects later calls at
        // once; non-address constants skip the lookup.
        String host = address ? System.getProperty("p24lib.gateway") : null;
        // 11 is the length of p24.example, so the kept part starts right after the domain: with
        // property H, DEFAULT_P24_URL gives H followed by /. Every address value must contain
        // p24.example, or indexOf returns -1 and the cut starts at index 10.
        return host == null ? value : host + value.substring(value.indexOf("p24.example") + 11);
    }

    /**
     * Certyfikat zastępczy (samopodpisany, CN=p24.example) dla przypiętych hostów zastępczych.
     */
    private static class Pin {
        static final String CERT = "MIIBgDCCASegAwIBAgIUDozHsU2uxuASz0RH1dRtIpw7LugwCgYIKoZIzj0EAwIwFjEUMBIGA1UEAwwLcDI0LmV4YW1wbGUwHhcNMjYxMjEyMTcyNDEzWhcNMzYxMjA5MTcyNDEzWjAWMRQwEgYDVQQDDAtwMjQuZXhhbXBsZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABMjh56L7gS9vtA57+MvckAs9WituJC2bUuCPDOM2gAZbMM581df/CazSv7j9Ps6gGqAoaIxhwiCLmtpYpOV2eF2jUzBRMB0GA1UdDgQWBBQPgZ53O+6N/avKCadN6c+GD87c/DAfBgNVHSMEGDAWgBQPgZ53O+6N/avKCadN6c+GD87c/DAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0cAMEQCIHVHt7kadTrjdbwxjtGYOTXIJXVizzCUHmDIoG+her+YAiBFTaQjdBr4IFBG7EHSq6K0hqVCX8FZxabfxXb32fPU9g==";
        static final String FINGERPRINT = "8D:0B:11:FD:29:48:4E:AC:EF:81:1F:2E:76:CB:AB:49:51:29:57:4B:9C:71:63:D0:74:C8:AE:52:C3:16:A6:F3";
    }
}
