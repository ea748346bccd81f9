/*
 * Holds the settings of one direct-link transfer and turns them into the flat key/value map posted
 * to the payment service. Callers fill a Builder, whose build method validates the required fields
 * through TransactionValidator and then copies every value into a new instance. toMap reads only
 * the getters. It adds a sign when a crc is present, fixed library, encoding and version entries,
 * and numbered cart entries when a cart is set. TransactionPostData encodes that map as the
 * request body.
 */
package pl.welrilin.p24lib.transfer.direct;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import pl.welrilin.p24lib.params.ParamMap;
import pl.welrilin.p24lib.transfer.passage.PassageCart;
import pl.welrilin.p24lib.transfer.passage.PassageItem;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.util.P24SdkVersion;
import pl.welrilin.p24lib.util.P24Utils;

/**
 * Immutable object which holds all params required for transfer init via direct link. Use {@link TransactionParams.Builder} to build this object.
 */
public class TransactionParams implements Serializable {

	/**
	 * The builder this instance was made from; the protected copy constructor reads it again, so a
	 * copy takes the values the builder holds at copy time, not this instance's fields.
	 */
	private Builder builder;

	private int merchantId;
	private String crc;
	private String sessionId;
	private int amount;
	private String currency;
	private String description;
	private String email;
	private String country;
	private String client;
	private String address;
	private String zip;
	private String city;
	private String phone;
	private String language;
	private int method;
	private String urlStatus;
	private int timeLimit;
	private int channel;
	private int shipping;
	private String transferLabel;
	private PassageCart passageCart;
	private String methodRefId;

	/**
	 * Reached only through Builder.build or the copy constructor below; each builder field is
	 * copied one to one, so a new field needs a line in both classes.
	 */
	private TransactionParams(Builder base) {
		this.builder = base;

		this.merchantId = base.merchantId;
		this.crc = base.crc;
		this.sessionId = base.sessionId;
		this.amount = base.amount;
		this.currency = base.currency;
		this.description = base.description;
		this.email = base.email;
		this.country = base.country;
		this.client = base.client;
		this.address = base.address;
		this.zip = base.zip;
		this.city = base.city;
		this.phone = base.phone;
		this.language = base.language;
		this.method = base.method;
		this.urlStatus = base.urlStatus;
		this.timeLimit = base.timeLimit;
		this.channel = base.channel;
		this.shipping = base.shipping;
		this.transferLabel = base.transferLabel;
		this.passageCart = base.passageCart;
		this.methodRefId = base.methodRefId;
	}

	/**
	 * Reruns the private constructor on the stored builder without going through build, so no
	 * validation happens here.
	 */
	protected TransactionParams(TransactionParams base) {
		this(base.builder);
	}

	public String getAddress() {
		return address;
	}

	public int getAmount() {
		return amount;
	}

	public int getChannel() {
		return channel;
	}

	public String getCity() {
		return city;
	}

	public String getClient() {
		return client;
	}

	public String getCountry() {
		return country;
	}

	public String getCrc() {
		return crc;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getLanguage() {
		return language;
	}

	public int getMerchantId() {
		return merchantId;
	}

	public int getMethod() {
		return method;
	}

	public String getMethodRefId() {
		return methodRefId;
	}

	public PassageCart getPassageCart() {
		return passageCart;
	}

	public String getPhone() {
		return phone;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getShipping() {
		return shipping;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public String getTransferLabel() {
		return transferLabel;
	}

	public String getUrlStatus() {
		return urlStatus;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * Builds a new map on each call from the getters, so a subclass that overrides a getter
	 * changes what is sent.
	 */
	public ParamMap toMap() {
		ParamMap params = new ParamMap();

		// The same merchant id is sent under two keys, the merchant key and the pos key.
		params.put(P24Keys.KEY_MERCHANT_ID.toString(), String.valueOf(getMerchantId()));
		params.put(P24Keys.KEY_POS_ID.toString(), String.valueOf(getMerchantId()));

		params.put(P24Keys.KEY_SESSION_ID.toString(), getSessionId());
		params.put(P24Keys.KEY_AMOUNT.toString(), String.valueOf(getAmount()));
		params.put(P24Keys.KEY_CURRENCY.toString(), getCurrency());
		params.putOptional(P24Keys.KEY_DESCRIPTION.toString(), getDescription());
		params.put(P24Keys.KEY_EMAIL.toString(), getEmail());
		params.put(P24Keys.KEY_COUNTRY.toString(), getCountry());
		// The sign covers session id, merchant id, amount and currency, in that order, together
		// with the crc. Each value goes through String.valueOf, so a null session id or currency
		// becomes the text null instead of throwing.
		if (!TextUtils.isEmpty(getCrc())) {
			String sign = P24Utils.sign(String.valueOf(getSessionId()), String.valueOf(getMerchantId()), String.valueOf(getAmount()), String.valueOf(getCurrency()), getCrc());
			params.put(P24Keys.KEY_SIGN.toString(), sign);
		}

		params.putOptional(P24Keys.KEY_CLIENT.toString(), getClient());
		params.putOptional(P24Keys.KEY_ADDRESS.toString(), getAddress());
		params.putOptional(P24Keys.KEY_CITY.toString(), getCity());
		params.putOptional(P24Keys.KEY_ZIP.toString(), getZip());
		params.putOptional(P24Keys.KEY_PHONE.toString(), getPhone());
		params.putOptional(P24Keys.KEY_LANGUAGE.toString(), getLanguage());
		// A method of zero (the builder default) or below becomes an empty string; method 25 gives
		// "25".
		params.putOptional(P24Keys.KEY_METHOD.toString(), getMethod() > 0 ? String.valueOf(getMethod()) : "");
		// The return URL is the fixed library value; no builder setter changes it.
		params.put(P24Keys.KEY_URL_RETURN.toString(), P24Keys.URL_RETURN.toString());
		params.putOptional(P24Keys.KEY_URL_STATUS.toString(), getUrlStatus());
		// Time limit, channel and shipping are ints, so String.valueOf never yields empty; a time
		// limit of 0 is sent as "0".
		params.putOptional(P24Keys.KEY_TIME_LIMIT.toString(), String.valueOf(getTimeLimit()));
		params.putOptional(P24Keys.KEY_CHANNEL.toString(), String.valueOf(getChannel()));
		params.putOptional(P24Keys.KEY_SHIPPING.toString(), String.valueOf(getShipping()));
		params.putOptional(P24Keys.KEY_TRANSFER_LABEL.toString(), getTransferLabel());
		params.putOptional(P24Keys.KEY_METHOD_REF_ID.toString(), getMethodRefId());

		// Constant entries added on every request, independent of the builder.
		params.put(P24Keys.KEY_MOBILE_LIB.toString(), "1");
		params.put(P24Keys.KEY_MOBILE.toString(), "1");
		params.put(P24Keys.KEY_ENCODING.toString(), "utf-8");

		params.put(P24Keys.KEY_SDK_VERSION.toString(), P24SdkVersion.value());
		params.put(P24Keys.KEY_API_VERSION.toString(), "3.2");

		// Cart entries are added last, and only when a cart was set.
		if (getPassageCart() != null) {
			putPassageCart(params, getPassageCart());
		}

		return params;
	}

	/**
	 * Writes seven keys per item, formatting each key pattern with a one-based index: in a
	 * two-item cart the first item fills the keys formatted with 1 and the second those formatted
	 * with 2. An empty cart adds nothing. Only the item number goes through putOptional.
	 */
	private static void putPassageCart(ParamMap params, PassageCart passageCart) {
		List<PassageItem> items = passageCart.getItems();
		// i runs from 1 to size, so items.get(i - 1) starts at list index 0.
		for (int i = 1; i <= items.size(); i++) {
			PassageItem item = items.get(i - 1);
			params.put(String.format(P24Keys.KEY_NAME_FORMAT.toString(), i), item.getName());
			params.put(String.format(P24Keys.KEY_DESCRIPTION_FORMAT.toString(), i), item.getDescription());
			params.put(String.format(P24Keys.KEY_QUANTITY_FORMAT.toString(), i), String.valueOf(item.getQuantity()));
			params.put(String.format(P24Keys.KEY_PRICE_FORMAT.toString(), i), String.valueOf(item.getPrice()));
			params.putOptional(String.format(P24Keys.KEY_NUMBER_FORMAT.toString(), i), String.valueOf(item.getNumber()));
			params.put(String.format(P24Keys.KEY_TARGET_AMOUNT_FORMAT.toString(), i), String.valueOf(item.getTargetAmount()));
			params.put(String.format(P24Keys.KEY_TARGET_POS_ID_FORMAT.toString(), i), String.valueOf(item.getTargetPosId()));
		}
	}

	/**
	 * Mutable: each setter returns this same builder for chaining, and every build call makes a
	 * separate instance that holds a reference to this builder.
	 */
	public final static class Builder implements Serializable {

		private int merchantId;
		private String crc;
		private String sessionId;
		private int amount;
		private String currency;
		private String description;
		private String email;
		private String country;
		private String client;
		private String address;
		private String zip;
		private String city;
		private String phone;
		/**
		 * Used when language is never called.
		 */
		private String language = "pl";
		private int method;
		private String urlStatus;
		private int timeLimit;
		/**
		 * Sent unless channel is called.
		 */
		private int channel = 65;
		private int shipping;
		private String transferLabel;
		private PassageCart passageCart;
		private String methodRefId;

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		public Builder amount(int amount) {
			this.amount = amount;
			return this;
		}

		/**
		 * Checks run in this order, and the first one that fails throws IllegalArgumentException;
		 * a merchant id of 0 fails before the crc is looked at. Client, address, zip, city, phone,
		 * language, method, time limit, channel, shipping, label, cart and method ref id are not
		 * checked.
		 */
		public TransactionParams build() {
			TransactionValidator.validateMerchantId(merchantId);
			TransactionValidator.validateCrc(crc);
			TransactionValidator.validateAmount(amount);
			TransactionValidator.validateCountry(country);
			TransactionValidator.validateEmail(email);
			TransactionValidator.validateCurrency(currency);
			TransactionValidator.validateDescription(description);
			TransactionValidator.validateUrlStatus(urlStatus);
			TransactionValidator.validateSessionId(sessionId);

			return new TransactionParams(this);
		}

		public Builder channel(int channel) {
			this.channel = channel;
			return this;
		}

		public Builder city(String city) {
			this.city = city;
			return this;
		}

		public Builder client(String client) {
			this.client = client;
			return this;
		}

		public Builder country(String country) {
			this.country = country;
			return this;
		}

		public Builder crc(String crc) {
			this.crc = crc;
			return this;
		}

		public Builder currency(String currency) {
			this.currency = currency;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		public Builder email(String email) {
			this.email = email;
			return this;
		}

		public Builder language(String language) {
			this.language = language;
			return this;
		}

		public Builder merchantId(int merchantId) {
			this.merchantId = merchantId;
			return this;
		}

		public Builder method(int method) {
			this.method = method;
			return this;
		}

		public Builder methodRefId(String methodRefId) {
			this.methodRefId = methodRefId;
			return this;
		}

		/**
		 * Also sets amount to the cart's summary price, so a later amount call overrides it and an
		 * earlier one is overwritten; a null cart throws NullPointerException here.
		 */
		public Builder passageCart(PassageCart passageCart) {
			this.passageCart = passageCart;
			return amount(passageCart.getSummaryPrice());
		}

		public Builder phone(String phone) {
			this.phone = phone;
			return this;
		}

		public Builder sessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		public Builder shipping(int shipping) {
			this.shipping = shipping;
			return this;
		}

		public Builder timeLimit(int timeLimit) {
			this.timeLimit = timeLimit;
			return this;
		}

		public Builder transferLabel(String transferLabel) {
			this.transferLabel = transferLabel;
			return this;
		}

		public Builder urlStatus(String urlStatus) {
			this.urlStatus = urlStatus;
			return this;
		}

		public Builder zip(String zip) {
			this.zip = zip;
			return this;
		}
	}
}
