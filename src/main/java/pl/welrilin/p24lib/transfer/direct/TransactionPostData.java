/*
 * Encodes a TransactionParams as the query-string body that TransferActivity.getIntentForTrnDirect
 * stores and onBanksSetupCompleted sends as bytes; toString rebuilds it from toMap on each call.
 */
package pl.welrilin.p24lib.transfer.direct;

import pl.welrilin.p24lib.util.P24Utils;

/**
 * Internal transaction encoder to POST data
 */
public class TransactionPostData {

	private TransactionParams params;

	private TransactionPostData(TransactionParams params) {
		this.params = params;
	}

	public static TransactionPostData of(TransactionParams params) {
		return new TransactionPostData(params);
	}

	@Override
	public String toString() {
		return P24Utils.toQueryString(params.toMap());
	}
}
