package pl.welrilin.p24lib.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pl.welrilin.p24lib.base.P24BaseActivity;
import pl.welrilin.p24lib.bank.ConfigId;
import pl.welrilin.p24lib.config.banks.BanksSetupCallback;
import pl.welrilin.p24lib.settings.ExtraFeaturesConfig;
import pl.welrilin.p24lib.transfer.direct.TrnDirectParams;
import pl.welrilin.p24lib.transfer.direct.TransactionPostData;
import pl.welrilin.p24lib.transfer.direct.TrnDirectUrl;
import pl.welrilin.p24lib.transfer.express.ExpressParams;
import pl.welrilin.p24lib.transfer.request.TrnRequestParams;
import pl.welrilin.p24lib.transfer.request.TrnRequestUrl;

/**
 * This is main Activity used for init transaction.<br>
 * Can be opened in 3 variant:<br>
 * {@link #getIntentForTrnRequest(Context, TrnRequestParams)}<br>
 * {@link #getIntentForTrnDirect(Context, TrnDirectParams)}<br>
 * {@link #getIntentForExpress(Context, ExpressParams)}
 */
public class TransferActivity extends P24BaseActivity implements BanksSetupCallback {

	/**
	 * Extra keys shared by the three intent builders and read back in onBanksSetupCompleted and
	 * getConfigId; a rename must change both sides.
	 */
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_CONFIG_ID = "merchantId";
	private static final String EXTRA_POST_DATA = "postData";

	/**
	 * Prepare intent for TransferActivity to start init transaction via
	 * redirect by transaction request URL.
	 * 
	 * @param context
	 *            Any context.
	 * @param params
	 *            {@link TrnRequestParams}
	 * @return Intent for start
	 * @see #startActivityForResult(Intent, int)
	 */
	public static Intent getIntentForTrnRequest(Context context, TrnRequestParams params) {
		Intent intent = new Intent(context, TransferActivity.class);
		intent.putExtra(EXTRA_URL, TrnRequestUrl.of(params).toString());
		intent.putExtra(EXTRA_CONFIG_ID, ConfigId.of(params.getToken()));
		return intent;
	}

	/**
	 * Prepare intent for TransferActivity to start init transaction via direct
	 * link.
	 * 
	 * @param context
	 *            Any context.
	 * @param params
	 *            {@link TrnDirectParams}
	 * @return Intent for start
	 * @see #startActivityForResult(Intent, int)
	 */
	public static Intent getIntentForTrnDirect(Context context, TrnDirectParams params) {
		Intent intent = new Intent(context, TransferActivity.class);
		intent.putExtra(EXTRA_URL, TrnDirectUrl.of(params).toString());
		// Only the direct variant sets post data, and onBanksSetupCompleted uses the presence of
		// this key to choose a POST start over a plain URL load.
		intent.putExtra(EXTRA_POST_DATA, TransactionPostData.of(params.getTransactionParams()).toString());
		// The merchant id of the transaction doubles as the config id passed to setupBanks in
		// onCreate.
		intent.putExtra(EXTRA_CONFIG_ID, ConfigId.of(params.getTransactionParams().getMerchantId()));
		return intent;
	}

	/**
	 * Prepare intent for TransferActivity to start init transaction via
	 * express. The config id used for transaction is taken from
	 * {@link ExtraFeaturesConfig#getFeatureConfigId()}.
	 * 
	 * @param context
	 *            Any context.
	 * @param params
	 *            {@link ExpressParams}
	 * @return Intent for start
	 * @see #startActivityForResult(Intent, int)
	 */
	public static Intent getIntentForExpress(Context context, ExpressParams params) {
		Intent intent = new Intent(context, TransferActivity.class);
		intent.putExtra(EXTRA_URL, params.getUrl());
		// Express takes the config id from the global feature config rather than from the params,
		// so that config must be set before this intent is started.
		intent.putExtra(EXTRA_CONFIG_ID, ExtraFeaturesConfig.getFeatureConfigId());
		return intent;
	}

	/**
	 * Result of a payment returned by this activity with RESULT_OK.
	 */
	public static TransferResult parseResult(Intent data) {
		return (TransferResult) data.getSerializableExtra(EXTRA_RESULT);
	}

	@Override
	protected boolean shouldGoToBankList() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The payment is not started here but only in onBanksSetupCompleted, once the bank setup
		// for this merchant has finished.
		setupBanks(this, getConfigId());
	}

	@Override
	public void onBanksSetupCompleted() {
		Bundle extras = getIntent().getExtras();
		BankPaymentStarter bankPaymentStarter = new BankPaymentStarter(this);
		// Direct transfers are POSTed with the encoded form body; the other two variants open the
		// URL directly.
		if (extras.containsKey(EXTRA_POST_DATA)) {
			// getBytes() uses the platform default charset, which is UTF-8 on Android, matching
			// the "utf-8" encoding sent in the form.
			start(extras.getString(EXTRA_URL), extras.getString(EXTRA_POST_DATA).getBytes(), bankPaymentStarter);
		} else {
			start(extras.getString(EXTRA_URL), bankPaymentStarter);
		}
	}

	private ConfigId getConfigId() {
		// Null if the intent was not built by one of the static factories above.
		return (ConfigId) getIntent().getSerializableExtra(EXTRA_CONFIG_ID);
	}
}
