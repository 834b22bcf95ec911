/*
 * Connects a framework message channel to the Play Billing client for one-time in-app products.
 * Receive_InitSDK starts the billing connection and reports the outcome. Receive_RefreshProducts
 * caches SKU details and returns their JSON. Receive_PurchaseItem launches the billing flow for a
 * cached SKU, and onPurchasesUpdated caches the resulting purchases by order ID and reports them.
 * Receive_QueryPurchase re-reports unacknowledged purchases, and Receive_ConfirmPurchase consumes
 * a cached purchase. Calls need this order: onActivityCreated, then init, then a product refresh
 * before any purchase.
 */
package com.gallaria.google.iab;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CISGoogleIAB extends CISGoogleIABProtocol implements ICIScustomSDK, PurchasesUpdatedListener {
    private static String TAG = "CISGoogleIAB";

    /**
     * Set only after a successful setup, and guards InitIAB against building a second client; a
     * failed setup leaves it false, so a later call builds a new client and tries again.
     */
    private boolean m_inited = false;
    private Activity m_mainActivity;
    private BillingClient m_billingClient;
    /**
     * Keyed by SKU and filled from product query results; it is never cleared, so entries from
     * earlier queries stay.
     */
    private HashMap<String,SkuDetails> m_skuDetailsMap = new HashMap<String,SkuDetails>();
    /**
     * Keyed by order ID from purchase updates and queries; ConfirmPurchase can only consume
     * purchases present here.
     */
    private HashMap<String, Purchase> m_purchaseMap = new HashMap<>();
    void InitIAB(){
        if(m_inited) return;

        // Needs m_mainActivity, so onActivityCreated must come first; this object is the listener
        // that receives onPurchasesUpdated.
        m_billingClient = BillingClient.newBuilder(m_mainActivity).setListener(this).enablePendingPurchases().build();
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup is asynchronous; success is reported through Send_OnInitSDK with code 0
                // and no message, and failure with the billing code and debug message.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d(TAG,"onBillingSetupFinished: Success");
                    m_inited = true;
                    Send_OnInitSDK(true,0,null);
                }
                else
                {
                    Log.d(TAG,"onBillingSetupFinished: Failed "
                            + " code:"+billingResult.getResponseCode()
                            +" message:"+billingResult.getDebugMessage());
                    Send_OnInitSDK(false,billingResult.getResponseCode(),billingResult.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG,"onBillingServiceDisconnected");
                // A lost connection is reported as a failed init with code 0 and the text
                // "disconnected".
                Send_OnInitSDK(false,0,"disconnected");
            }
        });
    }

    @Override
    void Receive_InitSDK() {
        InitIAB();
    }

    @Override
    void Receive_PurchaseItem(String sku) {
        // Only SKUs returned by an earlier product refresh can be bought; any other SKU fails at
        // once with ProductNotFound.
        SkuDetails skuDetails = null;
        skuDetails = m_skuDetailsMap.get(sku);
        if(skuDetails == null){
            Log.d(TAG,"Receive_PurchaseItem: Failed: sku not found");
            Send_OnPurchaseResult(false, Defines.CISIAPRetCode.ProductNotFound,"sku not found",null,null);
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        // OK only means the flow started; the purchase outcome arrives later through
        // onPurchasesUpdated.
        BillingResult responseCode = m_billingClient.launchBillingFlow(m_mainActivity,billingFlowParams);
        if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            Log.d(TAG,"Receive_PurchaseItem: Start Pay");
        }
        else
        {
            Log.d(TAG,"Receive_PurchaseItem: Start Pay failed:" + FormatBillingResult(responseCode));
            Send_OnPurchaseResult(false, Defines.CISIAPRetCode.PurchaseFailed,"start billing failed",null,null);
        }
    }

    @Override
    void Receive_QueryPurchase() {
        // Synchronous query of in-app purchases; a non-OK code is only logged, and the list is
        // still read.
        Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        int responseCode = result.getResponseCode();
        if(responseCode != BillingClient.BillingResponseCode.OK ){
            Log.d(TAG,"QueryPurchase Result: " + responseCode);
        }
        List<Purchase> purchaseList =  result.getPurchasesList();
        // A null or empty list reports nothing.
        if(purchaseList != null && purchaseList.size() > 0){
            UpdatePurchaseMap(purchaseList);
            Log.d(TAG,"QueryPurchase Result count:" + purchaseList.size());
            for (Purchase p: purchaseList
                 ) {
                Log.d(TAG,"QueryPurchase purchase-" + " status:"+p.getPurchaseState()+ " sku:" + p.getSku()
                        + " devpayload:"+p.getDeveloperPayload()
                        + " acknowledge:"+p.isAcknowledged());
                // Reports only items that are PURCHASED, have no developer payload and are not yet
                // acknowledged; a pending purchase or one carrying a payload is skipped.
                if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && (p.getDeveloperPayload() == null || p.getDeveloperPayload().equals(""))) {
                    if (!p.isAcknowledged()) {
                        Log.d(TAG,"Receive_QueryPurchase: Not consumed purchase:"+p.getOrderId()+" sku:"+p.getSku());
                        Send_OnQueryPurchase(p.getOriginalJson(), p.getSignature());
                    }
                }
            }
        }
    }

    @Override
    void Receive_ConfirmPurchase(String transId, String order) {
        Log.d(TAG,"Receive_ConfirmPurchase: " + transId);
        // A null or empty ID does nothing and sends no reply.
        if (transId == null || transId.equals(""))
            return;
        ConfirmPurchase(transId,order); //req transId != productId
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchaseItems) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG,"onPurchasesUpdated:"+responseCode+" purchaseCount:"+purchaseItems);
        if(responseCode == BillingClient.BillingResponseCode.OK){
            Log.d(TAG,"onPurchases Success");
            String purchaseOriginalJson = null;
            String purchaseSignature = null;
            if(purchaseItems != null) {
                Log.d(TAG,"purchaseItemCount: " + purchaseItems.size());
                UpdatePurchaseMap(purchaseItems);
                // Each pass overwrites the two strings, so afterwards they hold the last purchase
                // in the list; with a null list both stay null and success is still sent.
                for (Purchase purchaseItem : purchaseItems) {
                        purchaseOriginalJson = purchaseItem.getOriginalJson();
                        purchaseSignature = purchaseItem.getSignature();
                }
            }
            Log.d(TAG,"purchaseOriginalJson: " + purchaseOriginalJson);
            Log.d(TAG,"purchaseSignature: " + purchaseSignature);


            Send_OnPurchaseResult(true, Defines.CISIAPRetCode.Success,billingResult.getDebugMessage(),purchaseOriginalJson, purchaseSignature);
        }
        else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            // A user cancel maps to PurchaseCancel, and every other non-OK code to PurchaseFailed.
            Log.d(TAG,"onPurchases UserCancel ");
            Send_OnPurchaseResult(false, Defines.CISIAPRetCode.PurchaseCancel,billingResult.getDebugMessage(),null,null);
        }
        else
        {
            Log.d(TAG,"onPurchases Failed: " + FormatBillingResult(billingResult));
            Send_OnPurchaseResult(false, Defines.CISIAPRetCode.PurchaseFailed,billingResult.getDebugMessage(),null,null);
        }
    }

    @Override
    void Receive_RefreshProducts(ArrayList<String> productIDs) {
        // Queries in-app SKU details asynchronously, which needs the client built by InitIAB.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productIDs).setType(BillingClient.SkuType.INAPP);

        m_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener(){
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                int responseCode = billingResult.getResponseCode();
                if(responseCode == BillingClient.BillingResponseCode.OK ){
                    Log.d(TAG,"onSkuDetailsResponse: Success");
                    UpdateSkuDetails(list);
                    ArrayList<String> productJsonList = new ArrayList<>();
                    // Sends every cached SKU, not only those just requested, and HashMap order is
                    // unspecified.
                    for(Map.Entry<String,SkuDetails> p: m_skuDetailsMap.entrySet()) {
                        productJsonList.add(p.getValue().getOriginalJson());
                    }
                    Send_OnProductsResult(productJsonList);
                }
                else {
                    // A failed query is only logged, and no product message is sent.
                    Log.d(TAG,"queryProductsResult failed: " + FormatBillingResult(billingResult));
                }
            }
        });
    }


    private void UpdateSkuDetails(List<SkuDetails> skuList){
        // A null list changes nothing; a later result replaces an earlier entry with the same SKU.
        if(skuList == null)return;
        for (SkuDetails sku: skuList
        ) {
            String skuName =  sku.getSku();
            m_skuDetailsMap.put(skuName,sku);
        }
    }

    /**
     * An order ID not in m_purchaseMap gives null, and the overload then returns without any
     * reply.
     */
    private void ConfirmPurchase(String transactionId, String order){
        Purchase purchase = GetPurchase(transactionId);
        ConfirmPurchase(purchase,order);
    }
    private void ConfirmPurchase(Purchase purchaseItem,String order){

        if(purchaseItem == null)return;
        // Only PURCHASED items are consumed and pending ones are skipped; the order string goes in
        // as the developer payload.
        if(purchaseItem.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            Log.d(TAG,"ConfirmPurchase-ConsumePurchase transId:"+purchaseItem.getOrderId());
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseItem.getPurchaseToken())
                    .setDeveloperPayload(order)
                    .build();
            // The consume result is only logged; nothing is sent back, and the purchase stays in
            // m_purchaseMap.
            m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    //表示purchase的token及非transactionId
                    Log.d(TAG,"ConfirmPurchase-ConsulePurchase transId:"+purchaseItem.getOrderId()+" result:"+FormatBillingResult(billingResult));
                }
            });
        }
    }


    /**
     * For code 3 and message "msg" this returns " code:3 message:msg", with a leading space so it
     * can be appended to log text.
     */
    private String FormatBillingResult(BillingResult result){
        return " code:"+result.getResponseCode()+" message:" + result.getDebugMessage();
    }

    private void UpdatePurchaseMap(List<Purchase> purchaseList) {
        // Null or empty lists change nothing, and a repeated order ID replaces the older entry.
        if(purchaseList == null || purchaseList.size() == 0)return;

        for (Purchase p: purchaseList
             ) {
            String orderId = p.getOrderId();
            m_purchaseMap.put(orderId,p);
        }
    }
    public Purchase GetPurchase(String orderId) {
        return m_purchaseMap.get(orderId);
    }

    @Override
    public void onCreate(Application application) {
        // Only registers with the dispatcher; the billing client is built later by InitIAB.
        CISApiDispatcher.RegistReceiver(PROTOCOL,this);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Used to build the billing client and as the host activity for the purchase flow.
        m_mainActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
