/*
 * Builds the trnRequest address for a TrnRequestParams each time it is turned into a string.
 */
package pl.welrilin.p24lib.transfer.request;

import pl.welrilin.p24lib.util.P24Keys;

public class TrnRequestUrl {

	private TrnRequestParams params;

	private TrnRequestUrl(TrnRequestParams params) {
		this.params = params;
	}

	public static TrnRequestUrl of(TrnRequestParams params) {
		return new TrnRequestUrl(params);
	}

	@Override
	public String toString() {
		// Joins the sandbox or default base address, the trnRequest/ postfix and the token, using
		// toString so the gateway property applies.
		return String.format("%s%s%s", params.isSandbox() ? P24Keys.SANDBOX_P24_URL.toString() : P24Keys.DEFAULT_P24_URL.toString(), P24Keys.TRN_REQUEST_URL_POSTFIX.toString(), params.getToken());
	}
}
