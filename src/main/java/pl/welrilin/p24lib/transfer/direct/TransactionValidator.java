/*
 * Static checks that Builder.build calls before creating TransactionParams; each returns quietly
 * on valid input and throws IllegalArgumentException at the first problem found.
 */
package pl.welrilin.p24lib.transfer.direct;

import android.text.TextUtils;

/**
 * Internal validator of transaction.
 */
class TransactionValidator {

	public static void validateMerchantId(int merchantId) {
		if (merchantId <= 0) {
			throw new IllegalArgumentException(String.format("Incorrect merchant ID: \"%d\"", merchantId));
		}
	}

	public static void validateCrc(String crc) {
		if (TextUtils.isEmpty(crc)) {
			throw new IllegalArgumentException("CRC is empty");
		}
	}

	public static void validateAmount(int amount) {
		if (amount <= 0) {
			throw new IllegalArgumentException(String.format("Incorrect amount: \"%d\"", amount));
		}
	}

	/**
	 * A null or empty currency fails first, then any length other than three: PLN passes and PL
	 * fails. The message says null for an empty string too.
	 */
	public static void validateCurrency(String currency) {
		if (TextUtils.isEmpty(currency)) {
			throw new IllegalArgumentException("Currency is null");
		}
		if (currency.length() != 3) {
			throw new IllegalArgumentException(String.format("Currency does not contains %d characters", 3));
		}
	}

	/**
	 * Same pattern, but exactly two characters are required, so PL passes.
	 */
	public static void validateCountry(String country) {
		if (TextUtils.isEmpty(country)) {
			throw new IllegalArgumentException("Country is null");
		}
		if (country.length() != 2) {
			throw new IllegalArgumentException(String.format("Country does not contains %d characters", 2));
		}
	}

	public static void validateEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			throw new IllegalArgumentException("Email is null");
		}
		if (email.length() > 50) {
			throw new IllegalArgumentException(String.format("Email too long, max %d characters", 50));
		}
	}

	/**
	 * A null or empty description is allowed; only a non-empty one longer than 1024 characters
	 * fails.
	 */
	public static void validateDescription(String description) {
		if (!TextUtils.isEmpty(description) && description.length() > 1024) {
			throw new IllegalArgumentException(String.format("Description too long, max %d characters", 1024));
		}
	}

	public static void validateSessionId(String sessionId) {
		if (TextUtils.isEmpty(sessionId)) {
			throw new IllegalArgumentException("Session ID is null");
		}
		if (sessionId.length() > 100) {
			throw new IllegalArgumentException(String.format("Session ID longer than %d characters", 100));
		}
	}

	public static void validateUrlStatus(String urlStatus) {
		if (!TextUtils.isEmpty(urlStatus)) {
			if (urlStatus.length() > 250) {
				throw new IllegalArgumentException(String.format("P24 url status too long, max %d characters", 250));
			} else if (!urlStatus.startsWith("http://") && !urlStatus.startsWith("https://")) {
				throw new IllegalArgumentException("P24UrlStatus must start with http:// or https://");
			}
		}
	}
}
