package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service, bound where Google Play's would be. It answers
 * unpaid: its buy screen returns no purchase and getPurchases lists nothing. Only a test's own call
 * to Pay makes a SKU paid; then the buy screen and getPurchases hand back that purchase, whose
 * token consumePurchase accepts once.
 */
public class BillingStandIn extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	private static BillingStandIn bound = null;

	private final Application application;
	/**
	 * Paid purchases that are not consumed yet, by token.
	 */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private int purchases = 0;

	public static BillingStandIn Bind(Application application)
	{
		bound = new BillingStandIn(application);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "BillingStandIn"), bound);
		return bound;
	}

	private BillingStandIn(Application application)
	{
		this.application = application;
	}

	public synchronized void Pay(String sku)
	{
		owned.put("token-" + ++purchases + "-" + sku, sku);
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent screen = new Intent(application, BuyScreen.class).putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> purchase : owned.entrySet())
			list.add(PurchaseData(purchase.getValue(), purchase.getKey()));
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static String PurchaseData(String sku, String token)
	{
		return "{\"productId\": \"" + sku + "\", \"purchaseState\": 0, \"purchaseToken\": \"" + token + "\"}";
	}

	/**
	 * The buy screen: RESULT_OK with the purchase data of a paid SKU, else cancelled.
	 */
	public static class BuyScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			String sku = getIntent().getStringExtra("sku");
			setResult(RESULT_CANCELED);
			synchronized (bound)
			{
				for (Map.Entry<String, String> purchase : bound.owned.entrySet())
				{
					if (purchase.getValue().equals(sku))
						setResult(RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PurchaseData(sku, purchase.getKey())));
				}
			}
			finish();
		}
	}
}
