/*
 * Tracks a single in-app product through the Play Billing client. The constructor restores the
 * stored purchase status into Config, then connects. When setup reports OK, it queries the
 * purchase history. Each history record and each purchase update goes through handlePurchase. A
 * record matching skuId sets Config.PURCHASE_STATUS to 7, stores it under the key PURCHASE_STATUS,
 * and calls the activity's adSetup. launchPurchase starts the buy flow and stores the flow's
 * response code as the status. All of this state is shared through static Config fields and the
 * stored key.
 */
package com.alrorex.billing;

import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alrorex.banglacalendar.CalendarActivity;
import com.alrorex.helper.Config;
import com.alrorex.helper.Util;

import java.util.ArrayList;
import java.util.List;

public class HandleBilling implements PurchasesUpdatedListener {

    private BillingClient mBillingClient;
    private String TAG = "@HandleBilling";
    private CalendarActivity mActivity;
    private String skuId = "banglacalendar20190622";
    /**
     * Holds the code from the last onBillingSetupFinished; launchPurchase proceeds only when it
     * equals OK.
     */
    private int myBillingResponseCode = 0;

    public HandleBilling(CalendarActivity activity) {
        this.mActivity = activity;
        try {
            // Ads are shown only when the stored status is 0. If reading or parsing the stored
            // value throws, both Config fields keep their previous values.
            Config.PURCHASE_STATUS = Integer.parseInt(Util.getInstance().getValueByKey(activity, "PURCHASE_STATUS"));
            Config.SHOW_AD = Config.PURCHASE_STATUS == 0;
        } catch (Exception e) {
        }

            try {
                mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(int billingResponseCode) {
                        myBillingResponseCode = billingResponseCode;
                        Util.getInstance().printLog(TAG + "-onBillingSetupFinished()", billingResponseCode + "=" + BillingClient.BillingResponse.OK);
                        if (billingResponseCode == BillingClient.BillingResponse.OK) {
                            // The history is queried only after a successful setup, because the
                            // client must be connected first.
                            purchaseHistory();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Util.getInstance().printLog(TAG, "-onBillingServiceDisconnected(): ");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void purchaseHistory() {
        try {
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(int billingResponseCode, @Nullable List<Purchase> purchaseHistoryRecords) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK && purchaseHistoryRecords != null) {
                        for (Purchase purchase : purchaseHistoryRecords) {
                            // Process the result.
                            handlePurchase(purchase);
                            // Stops at the first record once the status is 7, whether it was set
                            // by this record or was already 7 when loaded.
                            if (Config.PURCHASE_STATUS == 7) {
                                break;
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onPurchasesUpdated(int billingResponseCode, @Nullable List<Purchase> purchases) {
        if (billingResponseCode == BillingClient.BillingResponse.OK && purchases != null) {
            try {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                    if (Config.PURCHASE_STATUS == 7) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requests details for the single SKU; the response is only logged.
     */
    private void productDetails() {
        try {
            List skuList = new ArrayList<>();
            skuList.add(skuId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List skuDetailsList) {
                            Util.getInstance().printLog(TAG, "onSkuDetailsResponse(): " + responseCode + "; " + skuDetailsList);
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void handlePurchase(Purchase purchase) {
        try {
            Util.getInstance().printLog(TAG, "-handlePurchase(): " + Config.PURCHASE_STATUS + "; " + purchase);
            String sku = purchase.getSku();
            String purchaseToken = purchase.getSignature();
            // Requires both the SKU and the signature to be present. Records for any other SKU are
            // ignored and leave the status unchanged.
            if (sku != null && purchaseToken != null) {
                if (skuId.equals(sku)) {
                    Config.PURCHASE_STATUS = 7;
                    Util.getInstance().setKeyValue(mActivity, 0, "PURCHASE_STATUS", Config.PURCHASE_STATUS + "");
                    // Lets the activity refresh its ad layout now that the status is 7.
                    mActivity.adSetup();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean launchPurchase()
    {
        if(myBillingResponseCode == BillingClient.BillingResponse.OK) {
            try {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).build();
                //Bill responseCode codes:: OK=0, ITEM_ALREADY_OWNED=7, DEVELOPER_ERROR=5
                Config.PURCHASE_STATUS = mBillingClient.launchBillingFlow(mActivity, flowParams);

                Util.getInstance().printLog(TAG + "-launchPurchase()", Config.PURCHASE_STATUS + "");

                Util.getInstance().setKeyValue(mActivity, 0, "PURCHASE_STATUS", Config.PURCHASE_STATUS + "");
                // True means the flow was launched, not that anything was bought. False means
                // setup was not OK or launching threw.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
