/*
 * Builds the direct-link address from the sandbox or the default base URL followed by the direct
 * postfix; only the params' sandbox flag is kept, so no other param changes it.
 */
package pl.welrilin.p24lib.transfer.direct;

import pl.welrilin.p24lib.util.P24Keys;

public class TrnDirectUrl {

	private boolean sandbox;

	private TrnDirectUrl(boolean sandbox) {
		this.sandbox = sandbox;
	}

	public static TrnDirectUrl of(TrnDirectParams params) {
		return new TrnDirectUrl(params.isSandbox());
	}

	@Override
	public String toString() {
		return String.format("%s%s", sandbox ? P24Keys.SANDBOX_P24_URL.toString() : P24Keys.DEFAULT_P24_URL.toString(), P24Keys.TRN_DIRECT_URL_POSTFIX.toString());
	}
}
