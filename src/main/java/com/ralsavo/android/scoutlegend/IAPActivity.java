/*
 * Runs the in-app purchase screen, which sells three consumable point packs through the Play
 * Billing client and credits them to the player's stored score and XP. onCreate loads saved totals
 * and connects billing. When setup finishes, the three products' details are queried, and
 * processQueryInventoryResult fills the price labels, stores the details in PRODUCT1 to PRODUCT3,
 * enables the buttons and replays unconsumed purchases. A tap launches the billing flow, and
 * completed purchases reach onPurchasesUpdated. There, handlePurchase consumes them and
 * processConsumeResult adds the points, saves them and returns to the main screen.
 */
package com.ralsavo.android.scoutlegend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralsavo.android.util.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered with the billing client as its purchase listener and with each MediaPlayer as its
 * completion listener.
 */
public class IAPActivity extends Activity implements PurchasesUpdatedListener, MediaPlayer.OnCompletionListener {

    static final String TAG = "SCTLGND - IAPActivity";

    /**
     * Hold the totals read by loadData, raised by processConsumeResult and written back by
     * saveData.
     */
    private int currentScore = 0;
    private int currentXp = 0;

    private MediaPlayer mp;

    private BillingClient billingClient;
    /**
     * Null until the product details query answers; they are assigned inside UI-thread runnables,
     * the same thread that reads them in the click listeners.
     */
    ProductDetails PRODUCT1;
    ProductDetails PRODUCT2;
    ProductDetails PRODUCT3;

    /**
     * These ids are used three times: to query details, to match the query results to labels and
     * to choose how many points a consumed purchase is worth.
     */
    static final String PRODUCT1_ID = "2500points";
    static final String PRODUCT2_ID = "5500points";
    static final String PRODUCT3_ID = "8500points";

    private TextView lblCurrency1;
    private TextView lblCurrency2;
    private TextView lblCurrency3;
    private TextView lblBonus2;
    private TextView lblBonus3;
    private Button btnPurchase1;
    private Button btnPurchase2;
    private Button btnPurchase3;
    private ImageView imgViewCoin1;
    private ImageView imgViewCoin2;
    private ImageView imgViewCoin3;

    /**
     * These are attached in onCreate, before any details arrive. A tap made while the field is
     * still null ends in purchaseProduct's catch, so no flow starts.
     */
    private final View.OnClickListener imgViewCoin1ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            purchaseProduct(PRODUCT1);
        }
    };

    private final View.OnClickListener imgViewCoin2ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            purchaseProduct(PRODUCT2);
        }
    };

    private final View.OnClickListener imgViewCoin3ClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            purchaseProduct(PRODUCT3);
        }
    };


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            Log.d(TAG, "onPurchasesUpdated("+ billingResult.getResponseCode()+","+purchases+")");
            if ( billingClient == null ) {
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } catch ( Exception exc ) {
        }
    }


    /**
     * Shared by new purchases and by purchases restored from queryPurchasesAsync. Pending
     * purchases are skipped, so they are credited only when they come back as PURCHASED. Consuming
     * the purchase lets the same pack be bought again.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Purchase not completed yet: " + purchase);
            return;
        }

        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + billingResult.getDebugMessage());
                // Points are granted only after a successful consume. If consuming fails, the
                // purchase stays owned and unconsumed, so the queryPurchasesAsync pass on a later
                // visit sends it through handlePurchase again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Consumption successful. Provisioning.");
                    processConsumeResult(purchase, purchaseToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Adds points for every product id in the purchase. An id that matches none of the three
     * constants adds nothing, and saving and navigating still happen.
     */
    public void processConsumeResult(Purchase purchase, String purchaseToken) {
        List<String> skus = purchase.getProducts();

        for ( int i=0; i < skus.size(); i++ ) {
            String sku = skus.get(i);

            if ( sku.equals(PRODUCT1_ID) ) {
                // For example, a purchase of "5500points" takes the middle branch, so a score of
                // 100 becomes 5600 and the XP rises by the same 5500.
                currentScore += 2500;
                currentXp += 2500;
            } else if ( sku.equals(PRODUCT2_ID) ) {
                currentScore += (5000 + 500);
                currentXp += (5000 + 500);
            } else if ( sku.equals(PRODUCT3_ID) ) {
                currentScore += (7500 + 1000);
                currentXp += (7500 + 1000);
            }
        }

        // Totals are persisted before leaving, so the new score survives the activity being
        // closed.
        saveData();
        String strAlert = String.format(getString(R.string.currentscorexpoints), currentScore)+"\n"+
            String.format(getString(R.string.karmax), currentXp);
        Log.d(TAG, "End consumption flow.");
        // goToMain creates a Handler, which needs a Looper on the current thread, so the call is
        // moved onto the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                goToMain();
            }
        });
    }


    /**
     * Builds a client that allows pending one-time purchases and sends purchase updates to
     * onPurchasesUpdated. The connection is asynchronous: the product query runs only from
     * onBillingSetupFinished.
     */
    public void initializeBillingClient() {

        BillingClient.Builder clientBuilder = BillingClient.newBuilder(this);
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        clientBuilder.enablePendingPurchases(params);
        clientBuilder.setListener(this);
        billingClient = clientBuilder.build();

        // The details query is sent whatever code the setup returns. processQueryInventoryResult
        // decides afterwards whether to stop.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingRslt) {

                try {
                    QueryProductDetailsParams.Product.Builder builder1 = QueryProductDetailsParams.Product.newBuilder();
                    QueryProductDetailsParams.Product.Builder builder2 = QueryProductDetailsParams.Product.newBuilder();
                    QueryProductDetailsParams.Product.Builder builder3 = QueryProductDetailsParams.Product.newBuilder();
                    // One time purchases (managed products)
                    builder1.setProductId(PRODUCT1_ID).setProductType(BillingClient.ProductType.INAPP);
                    QueryProductDetailsParams.Product product1 = builder1.build();
                    builder2.setProductId(PRODUCT2_ID).setProductType(BillingClient.ProductType.INAPP);
                    QueryProductDetailsParams.Product product2 = builder2.build();
                    builder3.setProductId(PRODUCT3_ID).setProductType(BillingClient.ProductType.INAPP);
                    QueryProductDetailsParams.Product product3 = builder3.build();
                    //Construct your query from the products
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(product1);
                    productList.add(product2);
                    productList.add(product3);
                    QueryProductDetailsParams.Builder queryProductDetailsParams = QueryProductDetailsParams.newBuilder();
                    queryProductDetailsParams.setProductList(productList);
                    QueryProductDetailsParams productDetailParams = queryProductDetailsParams.build();

                    //Query the product details for the products we set up
                    billingClient.queryProductDetailsAsync(productDetailParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(
                                    final BillingResult billingResult,
                                    final List<ProductDetails> productDetailsList
                            ) {
                                // the setup result is evaluated, not the query result
                                processQueryInventoryResult(billingRslt, productDetailsList);
                            }
                    });

                } catch (Exception exc) {
                }
            }


            @Override
            public void onBillingServiceDisconnected() {
            }
        });
}


    /**
     * The order matters. The window feature is requested before any content is set, and the saved
     * totals are loaded before billing can deliver a purchase that adds to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.iapactivity);

        TextView lbl = (TextView)findViewById(R.id.lblStatus);
        lbl.setText(getString(R.string.iapdescription));

        lblCurrency1 = (TextView)findViewById(R.id.lblCurrency1);
        lblCurrency2 = (TextView)findViewById(R.id.lblCurrency2);
        lblCurrency3 = (TextView)findViewById(R.id.lblCurrency3);
        lblBonus2 = (TextView)findViewById(R.id.lblBonus2);
        lblBonus3 = (TextView)findViewById(R.id.lblBonus3);

        btnPurchase1 = (Button)findViewById(R.id.btnPurchase1);
        btnPurchase2 = (Button)findViewById(R.id.btnPurchase2);
        btnPurchase3 = (Button)findViewById(R.id.btnPurchase3);

        imgViewCoin1 = (ImageView)findViewById(R.id.imgViewCoin1);
        imgViewCoin1.setOnClickListener(imgViewCoin1ClickListener);

        imgViewCoin2 = (ImageView)findViewById(R.id.imgViewCoin2);
        imgViewCoin2.setOnClickListener(imgViewCoin2ClickListener);

        imgViewCoin3 = (ImageView)findViewById(R.id.imgViewCoin3);
        imgViewCoin3.setOnClickListener(imgViewCoin3ClickListener);

        // loadData and playTutorial read their preference keys through MyApp.getConstants(), so
        // this call comes before them.
        MyApp.loadConstants();

        loadData();

        Log.d(TAG, "initializeBillingClient");

        initializeBillingClient();
   }


    /**
     * Stops on three setup error codes or on a null list. Otherwise it fills the labels for each
     * returned product, enables the buttons, replays owned purchases and, when the screen was
     * opened with source "Toys", starts buying the first pack.
     */
    public void processQueryInventoryResult(final BillingResult billingRslt, final List<ProductDetails> productDetailsList) {

        Log.w(TAG, "Query inventory finished.");

        // Only these three codes stop the method. Any other non-OK code still goes on to the null
        // check and the loop.
        if (billingRslt.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ||
            billingRslt.getResponseCode() == BillingClient.BillingResponseCode.ERROR ||
            billingRslt.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR ) {
            Log.w(TAG, "Error: Failed to query inventory: " + billingRslt.getDebugMessage());
            return;
        }

        if ( productDetailsList == null ) {
            Log.w(TAG, "********** prodDetailsList == null");
            return;
        }

        for ( int i=0; i < productDetailsList.size(); i++ ) {

            final ProductDetails prodDtl = productDetailsList.get(i);
            String prodId = prodDtl.getProductId();
            // The price comes back as a formatted string, already localised by the store, and is
            // shown as it is.
            final String strPrice = prodDtl.getOneTimePurchaseOfferDetails().getFormattedPrice();

            if ( prodId.equals(PRODUCT1_ID) ) {
                // The label change and the field assignment share one runnable. The field
                // therefore becomes non-null on the UI thread, together with the label that
                // advertises it.
                runOnUiThread(
                    new Runnable() {
                        public void run() {
                            lblCurrency1.setText(strPrice);
                            PRODUCT1 = prodDtl;
                        }
                    }
                );
            } else if ( prodId.equals(PRODUCT2_ID) ) {
                runOnUiThread(
                    new Runnable() {
                        public void run() {
                            lblCurrency2.setText(strPrice);
                            // The 500 shown here matches the extra 500 that processConsumeResult
                            // adds for this pack; the third pack shows and adds 1000.
                            final String strBonus = String.format(getString(R.string.bonusxpoints), 500);
                            lblBonus2.setText("* " + strBonus);
                            PRODUCT2 = prodDtl;
                        }
                    }
                );
            } else if ( prodId.equals(PRODUCT3_ID) ) {
                runOnUiThread(
                    new Runnable() {
                        public void run() {
                            lblCurrency3.setText(strPrice);
                            final String strBonus = String.format(getString(R.string.bonusxpoints), 1000);
                            lblBonus3.setText("** " + strBonus);
                            PRODUCT3 = prodDtl;
                        }
                    }
                );
            }
        }

        // runOnUiThread posts this after the runnables above when called off the UI thread, so the
        // buttons are enabled after the product fields are set.
        runOnUiThread(
            new Runnable() {
                public void run() {
                    registerButtons();
               }
            }
        );

        // Lists the in-app products the account still owns. A purchase that was never consumed,
        // for example because a consume failed, is credited here through handlePurchase.
        QueryPurchasesParams.Builder queryPurchasesParams = QueryPurchasesParams.newBuilder();
        queryPurchasesParams.setProductType(BillingClient.ProductType.INAPP);
        QueryPurchasesParams purchasesParams = queryPurchasesParams.build();
        billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(
                    final BillingResult purchasesResult,
                    final List<Purchase> purchaseList
            ) {
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                }
            }
        });

        // The "source" extra comes from the Intent that started this screen. When it is "Toys",
        // the first pack is bought without a tap.
        Intent intent = getIntent();
        String source = intent.getStringExtra("source");
        if (( source != null ) && (source.equals("Toys"))) {
            purchaseProduct(PRODUCT1);
        }
    } // processQueryInventoryResult

   /**
    * Enables the three buttons and labels them with base points only (2500, 5000, 7500). The bonus
    * appears on the separate bonus labels. For example, the first button gets the iapproduct
    * string formatted with 2500.
    */
   private void registerButtons() {

        btnPurchase1.setEnabled(true);
        String strProduct = String.format(getString(R.string.iapproduct), 2500);
        btnPurchase1.setText(strProduct);

        btnPurchase1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                purchaseProduct(PRODUCT1);
            }
        });

        btnPurchase2.setEnabled(true);
        strProduct = String.format(getString(R.string.iapproduct), 5000);
        btnPurchase2.setText(strProduct);

        btnPurchase2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                purchaseProduct(PRODUCT2);
            }
        });

        btnPurchase3.setEnabled(true);
        strProduct = String.format(getString(R.string.iapproduct), 7500);
        btnPurchase3.setText(strProduct);

        btnPurchase3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                purchaseProduct(PRODUCT3);
            }
        });
    }



    /**
     * Returns to the main screen after goToMain's delay, without a purchase.
     */
    public void onBtnCancelClicked(View v) {
        goToMain();
    }


    /**
     * Wraps one product in BillingFlowParams and opens the Play purchase sheet. The outcome
     * arrives later in onPurchasesUpdated, not here. Exceptions, including one from a null
     * product, are swallowed.
     */
    public void purchaseProduct(ProductDetails product) {
        try {
            Log.d(TAG, "purchaseProduct: "+ product.getProductId());
            BillingFlowParams.ProductDetailsParams.Builder productParamBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamBuilder.setProductDetails(product);
            BillingFlowParams.ProductDetailsParams productParams = productParamBuilder.build();
            List<BillingFlowParams.ProductDetailsParams> productParamList = new ArrayList<>();
            productParamList.add(productParams);

            BillingFlowParams.Builder billingParamsBuilder = BillingFlowParams.newBuilder();
            billingParamsBuilder.setProductDetailsParamsList(productParamList);
            BillingFlowParams billingParams = billingParamsBuilder.build();

            billingClient.launchBillingFlow(this, billingParams);
        } catch ( Exception exc ) {
        }
    }


    /**
     * Plays the IAP tutorial sound on the first visit only. It sets the flag at once, so later
     * visits return false. The return value is ignored by loadData.
     */
    private boolean playTutorial() {
        SharedPreferences preferences = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        Boolean tutorialPlayed = preferences.getBoolean(MyApp.getConstants().PREFS_TUTORIAL_IAP_PLAYED, false);

        if(tutorialPlayed == false){
            playSoundsAsync(R.raw.howto_iap);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putBoolean(MyApp.getConstants().PREFS_TUTORIAL_IAP_PLAYED, true);
            prefsEditor.apply();
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Sounds play unless CONF_SOUNDS is exactly "OFF"; a missing key defaults to "ON". Each call
     * replaces the mp field with a new player.
     */
    private void playSounds (int playResId ) {
        try {
            SharedPreferences preferences = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
            String soundsStatus = preferences.getString("CONF_SOUNDS", "ON");
            if ( soundsStatus.equals("OFF") )
                return;

            mp = MediaPlayer.create(getBaseContext(), playResId);
            mp.setOnCompletionListener(this);
            mp.start();
        } catch (Exception exc) {
            Log.e(TAG, "Exception playing sounds", exc);
        }
        return;
    }


    /**
     * Lets playSounds run on a separate thread, so creating the player does not block the caller.
     */
    private class SoundPlayer implements Runnable {

        private int playingResId = 0;

        public SoundPlayer(int playResId) {
            playingResId = playResId;
        }

        public void run() {
            playSounds (playingResId);
        }
    }

    /**
     * Frees the player that just finished. This is the player passed in, which may differ from the
     * mp field if another sound started.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if ( mp != null ) {
            mp.reset();
            mp.release();
        }
    }


    private void playSoundsAsync(int playResId) {
        SoundPlayer s = new SoundPlayer(playResId);
        new Thread(s).start();
    }

    /**
     * Releases whatever player the mp field holds at the time it runs.
     */
    private final Runnable releaseMediaPlayerRunnable = new Runnable() {
        public void run() {
            try {
                if (mp != null)
                    mp.release();
            } catch (Exception exc) {
                Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", exc);
            }
        }
    };

    /**
     * The release runs 50 ms later, on the Looper of the thread that calls this method.
     */
    private void releaseMediaPlayer() {
        final int DELAY_MILLISECONDS = 50;
        Handler handler = new Handler();
        handler.postDelayed(releaseMediaPlayerRunnable, DELAY_MILLISECONDS);
    }


    /**
     * Opens the activity named "<package>.Main" through an explicit Intent built from class-name
     * strings.
     */
    private final Runnable goToMainRunnable = new Runnable() {
        public void run() {
            Intent goToMain = new Intent();
            goToMain.setClassName(IAPActivity.this.getPackageName(), IAPActivity.this.getPackageName()+".Main");
            startActivity(goToMain);
        }
    };


    /**
     * Waits 200 ms before opening the main screen. The Handler is tied to the calling thread's
     * Looper, so callers must be on a Looper thread.
     */
    private void goToMain() {
        final int DELAY_MILLISECONDS = 200;
        Handler handler = new Handler();
        handler.postDelayed(goToMainRunnable, DELAY_MILLISECONDS);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Calls Utils.backupData for this activity from the thread it is run on; backupDataAsync gives
     * it a new thread.
     */
    private class BackupInitializer implements Runnable {
        public BackupInitializer() {
        }

        public void run() {
            Utils utils = new Utils();
            utils.backupData(IAPActivity.this);
        }
    }


    /**
     * Shows a modal message whose OK button only closes the dialog.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(R.string.ok, null);
        bld.create().show();
    }


    /**
     * Saves score and XP as decimal strings, which loadData reads with Integer.parseInt. It also
     * marks the user as a buyer and records the save time in epoch milliseconds. apply() writes to
     * disk asynchronously, then a backup starts on a new thread.
     */
    private void saveData() {

        Date now = new Date();
        long lastRunTime = now.getTime();

        SharedPreferences preferences = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(currentScore));
        prefsEditor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(currentXp));
        prefsEditor.putString("IAP_USER", "1");
        prefsEditor.putString(MyApp.getConstants().PREFS_LAST_IAP_TIME, Long.toString(lastRunTime));
        prefsEditor.apply();

        backupDataAsync();
    }


    /**
     * Loads the saved score and derives the XP from it. The tutorial check runs last.
     */
    private void loadData () {
        SharedPreferences preferences = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
        String storedScore = preferences.getString(MyApp.getConstants().PREFS_SCORE, "0");
        String storedXp = preferences.getString(MyApp.getConstants().PREFS_XP, "0");

        // With no stored score, the score is 3. When the stored XP is "0" or missing, the XP
        // copies the score, so a first run gives 3 and 3, while a stored score of 120 with XP "0"
        // gives 120 and 120.
        currentScore = 3;
        if ( preferences.contains(MyApp.getConstants().PREFS_SCORE) )
            currentScore = Integer.parseInt(storedScore);

        currentXp = currentScore;
        if ( !storedXp.equals("0") )
            currentXp = Integer.parseInt(storedXp);

        Log.d(TAG, "Loaded data: score = "+currentScore);

        playTutorial();
    }


    /**
     * Each call starts its own thread, so two quick saves can run two backups at the same time.
     */
    private void backupDataAsync() {
        IAPActivity.BackupInitializer b = new IAPActivity.BackupInitializer();
        new Thread(b).start();
    }

}
