package com.lanraren.android.productpurchase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanraren.android.billing.BillingManager;
import com.lanraren.android.billing.R;
import com.lanraren.android.billing.iab.ProductInfo;
import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.util.debug.DebugFlags;

/**
 * Fragment that shows information about a product, optionally shows an image if the
 * delegate provides one.
 *
 * So, this fragment provides "show the product and let me buy it (or not, your call)".
 *
 */
public class ProductPurchaseFragment extends Fragment {

	/** Bundle key for the Product ID arg. */
	public static String productIdKey = "FAPPF_PRODUCTID";

	/** Bundle key for the Billing Key arg. */
	public static String billingKeyKey = "FAPPF_BILLINGKEY";

	// The host activity must implement this delegate.
	// This fragment notifies the Delegate when
	// certain events happen.
	PurchaseDelegate delegate = null;

	// The ID of the product to display.
	String productId = null;

	// Billing key passed to BillingManager.
	String billingKey = null;

	// Loaded product info.
	ProductInfo productInfo = null;

	// Views showing product data.
	TextView titleView = null;
	TextView priceView = null;
	TextView descriptionView = null;

	// Views displaying the product image.
	ViewGroup imageContainer = null;
	ImageView productImageView = null;

	// The buy button, which starts the purchase.
	Button buyButton = null;

	// The cancel button, which notifies the delegate of the cancellation.
	Button cancelButton = null;

	// Spinner shows when we are loading the product data,
	// or purchasing.
	ProgressBar progressBar = null;
	RelativeLayout spinnerOverlay = null;

	public ProductPurchaseFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);


		try {
			// The cast fails unless the host activity implements PurchaseDelegate; the rethrown
			// exception adds the activity name to the message.
			this.delegate = (PurchaseDelegate)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FATProductPurchaseDelegate");
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_faproduct_purchase, container, false);
		titleView = (TextView) view.findViewById(R.id.productpurchase_lblTitle);
		priceView = (TextView) view.findViewById(R.id.productpurchase_lblPrice);
		descriptionView = (TextView) view.findViewById(R.id.product_purchase_lblDescription);
		imageContainer = (ViewGroup)view.findViewById(R.id.product_purchase_imageContainer);
		productImageView = (ImageView)view.findViewById(R.id.product_purchase_image);
		buyButton = (Button) view.findViewById(R.id.productpuchase_btnBuy);
		cancelButton = (Button) view.findViewById(R.id.productpuchase_btnCancel);
		progressBar = (ProgressBar)view.findViewById(R.id.product_purchase_progressBar);
		spinnerOverlay = (RelativeLayout)view.findViewById(R.id.product_purchase_spinner_overlay);

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startPurchase();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				cancelPurchase();
			}
		});

		// The delegate is set in onAttach, which runs before onCreateView, so it is not null here.
		// A null bitmap hides the image area.
		Bitmap bitmap = delegate.getProductImage();
		showProductImage( bitmap );

		return view;
	}


	/** Displays the image if exists.
	 *
	 * @param bitmap Image, or null to hide image views.
	 */
	void showProductImage(Bitmap bitmap) {
		if ( bitmap == null ) {
			// Hide the entire container, including borders.
			imageContainer.setVisibility(View.GONE);
		}
		else {
			// Show the image.
			productImageView.setImageBitmap(bitmap);
			imageContainer.setVisibility(View.VISIBLE);
		}

	}


	// Reads args and initiates load of product info.
	@Override
	public void onStart() {
		super.onStart();

		Bundle args = this.getArguments();
		// Without arguments there is no product ID, so the delegate is told the product is invalid
		// and nothing is loaded.
		if ( args == null ) notifyInvalidProduct();
		else {
			readArguments(args);
			// This still runs when readArguments has reported a missing product ID, so the load is
			// attempted with an empty ID.
			loadProductInfo();
		}

	}

	void readArguments(Bundle args) {
		if (args != null) {
			productId = args.getString(productIdKey);
			if (TextUtils.isEmpty(productId)) {
				if (DebugFlags.enabled) Log.e("FATBilling", "Can't purchase - No product ID in Bundle.");
				notifyInvalidProduct();
			}
			else {
				billingKey = args.getString(billingKeyKey);
				// This checks productId again, not billingKey, so an empty billing key is never
				// reported here.
				if (TextUtils.isEmpty(productId)) {
					if (DebugFlags.enabled) Log.e("FATBilling", "Can't purchase - No billing key in Bundle.");
					notifyInvalidProduct();
				}
			}
		}
	}


	// Calls the purchase() method on BillingManager.
	void startPurchase() {
		// The spinner stays up until the BillingManager callback clears it.
		setLoading(true);
		BillingManager.getInstance(getActivity(), billingKey).purchase(getActivity(),
			productId,
			new BillingManager.PurchaseCallback() {
				@Override public void onSuccess(String purchaseData) {
					setLoading(false);
					notifyPurchased(purchaseData);
				}
				@Override public void onError(String detail) {
					setLoading(false);
					notifyPurchaseFailed(productId, detail);
				}
				@Override public void onCancel() {
					setLoading(false);
					// A cancelled purchase is reported to the delegate as an invalid product, not
					// through onPurchaseFailed.
					notifyInvalidProduct();
				}
			});
	}

	/** Called when the user presses the "Cancel" button.
	 */
	void cancelPurchase() {
		// Unlike the notify methods, this calls the delegate without a null check.
		delegate.onPurchaseFailed(productId, "User clicked cancel.");
	}


	/** Loads the product info and calls showProductInfo()
	 * when that load is done. */
	void loadProductInfo() {
		// Each callback branch clears the spinner before notifying, so it never stays visible
		// after a result.
		setLoading(true);
		BillingManager.getInstance(getActivity(), billingKey).getProduct(productId, new BillingManager.ProductCallback() {
			@Override public void onProductLoaded(boolean loaded, ProductInfo product) {
				setLoading(false);
				if (! loaded) {
					notifyProductUnavailable();
				} else {
					// Cached so that showProductInfo can read it.
					productInfo = product;
					showProductInfo();
				}
			}
		});
	}


	/** Sets spinner visibility. */
	void setLoading(boolean loading) {
		// INVISIBLE keeps the overlay's space in the layout, where GONE would remove it.
		if ( loading ) spinnerOverlay.setVisibility(View.VISIBLE);
		else           spinnerOverlay.setVisibility(View.INVISIBLE);
	}


	/**
	 * Displays the cached product info.
	 */
	void showProductInfo() {
		// Empty fields leave the view's existing text in place. The title is wrapped by
		// TextFormatter with "(" and ")".
		if ( ! TextUtils.isEmpty( productInfo.getTitle() ) ) {
			String  title = TextFormatter.wrap(productInfo.getTitle(), "(", ")");
			titleView.setText( title );
		}

		if ( ! TextUtils.isEmpty( productInfo.getDescription() ) ) {
			descriptionView.setText(productInfo.getDescription());
		}

		if ( ! TextUtils.isEmpty( productInfo.getPrice() )) {
			priceView.setText( productInfo.getPrice() );
		}
	}

    /**
     * The notify methods skip the call when no delegate is attached.
     */
    void notifyInvalidProduct() {
        if ( delegate != null ) delegate.onInvalidProduct();
    }

    void notifyProductUnavailable() {
        if ( delegate != null ) delegate.onProductUnavailable();
    }

    void notifyPurchased(String purchaseData) {
        if ( delegate != null ) delegate.onPurchaseEnded(purchaseData);
    }

    void notifyPurchaseFailed(String productId, String detail) {
        if ( delegate != null ) delegate.onPurchaseFailed(productId, detail);
    }
}
