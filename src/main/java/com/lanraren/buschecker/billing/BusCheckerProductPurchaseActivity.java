/*
 * Hosts a ProductPurchaseFragment for one product and acts as its PurchaseDelegate, reporting the
 * outcome to the launching activity through custom result codes. On first creation, onCreate
 * passes the billing key and the product id from the intent to the fragment. It also keeps the
 * product id and image resource id in static fields, which the delegate callbacks later compare
 * against or read. Purchase callbacks set a result and finish, while the home button returns to
 * the transit map instead. Activity results go to BillingManager first.
 */
package com.lanraren.buschecker.billing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.lanraren.resources.R;
import com.lanraren.android.billing.BillingManager;
import com.lanraren.android.productpurchase.ProductPurchaseFragment;
import com.lanraren.android.productpurchase.PurchaseDelegate;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.ui.BaseActivity;

/**
 * Screen for buying a single product.
 */
public class BusCheckerProductPurchaseActivity extends BaseActivity implements PurchaseDelegate {

    /**
     * Intent extra key for a drawable resource id used as the product image; when it is absent,
     * getProductImage returns null.
     */
    public static String imageResIdExtra = "FAPPF_IMAGE_RES_ID";
    /**
     * Offsets from RESULT_FIRST_USER keep these codes apart from RESULT_OK and RESULT_CANCELED;
     * RESULT_FIRST_USER is 1, so resultPurchased is 10.
     */
    public static int resultFailed = Activity.RESULT_FIRST_USER + 8,
        resultPurchased = Activity.RESULT_FIRST_USER + 9,
        resultRestored = Activity.RESULT_FIRST_USER + 10,
        resultDone = Activity.RESULT_FIRST_USER + 11;
    /**
     * Static, so these values outlive the activity instance; after a recreation they are not
     * re-read and keep what the first onCreate stored.
     */
    static ProductPurchaseFragment billingFragment;
    static String productId = null;
    static int imageResId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faproduct_purchase);

        // Only on first creation; on recreation the fragment manager restores the existing
        // fragment, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            billingFragment = new ProductPurchaseFragment();
            Bundle b = new Bundle();
            b.putString(ProductPurchaseFragment.billingKeyKey, MyApplication.instance.getBillingKey());
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    productId = extras.getString(ProductPurchaseFragment.productIdKey);
                    b.putString(ProductPurchaseFragment.productIdKey, productId);
                    // getInt yields 0 when the extra is missing, which getProductImage treats as
                    // no image.
                    imageResId = extras.getInt(imageResIdExtra);
                }
            }
            billingFragment.setArguments(b);

            getSupportFragmentManager().beginTransaction().add(R.id.buscheckerproductpurchaseactivity_container, billingFragment).commit();
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the home item; any other item is decided by the superclass.
        boolean handled = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                navigateToTransitMap();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    void navigateToTransitMap() {
        Intent intent = new Intent(this, TransitMapActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing TransitMapActivity and drops activities
        // above it instead of stacking a new one; finish also closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handleActivityResult returns whether BillingManager consumed the result.
        if (!BillingManager.getInstance(this, MyApplication.instance.getBillingKey()).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProductUnavailable() {
        if (productId.equals(productId)) {
            setResult(resultDone);
            finish();
        }
    }

    @Override
    public void onPurchaseEnded(String productIdentifier) {

        // Ignores callbacks for any other product identifier.
        if (productIdentifier.equals(productId)) {
            setResult(resultPurchased);
            finish();
        }
    }

    @Override
    public void onInvalidProduct() {
        if (productId.equals(productId)) {
        }
    }

    @Override
    public void onPurchaseFailed(String productIdentifier, String receipt) {
        if (productIdentifier.equals(productId)) {
            setResult(resultRestored);
            finish();
        }
    }

    @Override
    public Bitmap getProductImage() {
        // Decodes the resource each call.
        return imageResId != 0 ? BitmapFactory.decodeResource(getResources(), imageResId) : null;
    }

}
