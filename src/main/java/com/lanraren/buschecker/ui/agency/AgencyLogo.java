package com.lanraren.buschecker.ui.agency;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanraren.app.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.datamodel.v3.AgencyBranding;
import com.lanraren.buschecker.datamodel.v3.AgencyReference;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class AgencyLogo {
    /**
     * Computed once from the display metrics and then kept for the life of the process.
     */
    private static String densityBucket;

    private AgencyLogo() {
    }

    private static String getDensityBucket() {
        if (densityBucket == null){
            DisplayMetrics metrics = MyApplication.instance.getResources().getDisplayMetrics();
            // Example: densityDpi 420 is above 320 and at most 480, giving "xxhdpi"; anything at
            // or below 240 maps to "hdpi".
            if (metrics.densityDpi <= 240) {
                densityBucket = "hdpi";
            } else if (metrics.densityDpi <= 320) {
                densityBucket = "xhdpi";
            } else if (metrics.densityDpi <= 480) {
                densityBucket = "xxhdpi";
            } else if (metrics.densityDpi <= 640) {
                densityBucket = "xxxhdpi";
            } else {
                densityBucket = "xxxhdpi";
            }
        }
        return densityBucket;
    }

    public enum LogoSize {
        CIRCULAR("circular"),

        SQUARE("square"),

        STANDARD("standard"),

        LONG("long");

        private String value;
        public String getValue() {
            return value;
        }
        LogoSize(String value) {
            this.value = value;
        }
    }

    public static String buildLogoUrl(String rootUrl, LogoSize size, String extension) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(rootUrl);
        if (size != null) {
            // Each parameter starts with "?" if the URL has no query yet, else "&". Example: root
            // ".../logo", SQUARE and "png" on a 420 dpi screen give
            // ".../logo?logo_format=square&density=xxhdpi&format=png".
            buffer.append((buffer.indexOf("?") == -1 ? "?" : "&") + "logo_format=" + size.getValue());
        }
        // getDensityBucket never returns null, so the density parameter is always added.
        if (getDensityBucket()!=null) {
            if (buffer.indexOf("?")==-1) {
                buffer.append("?");
            } else {
                buffer.append("&");
            }
            buffer.append("density=" + densityBucket);
        }
        if (extension!=null) {
            if (buffer.indexOf("?")==-1) {
                buffer.append("?");
            } else {
                buffer.append("&");
            }
            buffer.append("format=" + extension);
        }
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    public static void loadLogo(ImageView view, String rootUrl, LogoSize size) {
        loadLogo(view, null, rootUrl, size, null);
    }

    public static void loadLogo(ImageView view, String rootUrl, LogoSize size, ViewBinder viewBinder) {
        loadLogo(view, null, rootUrl, size, viewBinder);
    }

    // The image view stays hidden until its logo has loaded; on failure the binder fills the fallback view
    public static void loadLogo(ImageView view, View fallbackView, String rootUrl, LogoSize size, ViewBinder viewBinder) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // A root already known to be missing skips the network and binds the fallback at once,
        // into the image view itself if no fallback view was given.
        if (failedUrls.contains(rootUrl)) {
            if (viewBinder != null) viewBinder.bind(fallbackView != null ? fallbackView : view);
            return;
        }
        // Clears any badge a previous bind left in the fallback view before a new load starts.
        hideLogo(fallbackView);
        // With a null root nothing is requested and the binder is not called, so both the image
        // and the fallback stay hidden.
        if (rootUrl != null) {
            if (view != null) {
                // The tag records which URL this view now wants; the callbacks compare against it
                // so a late result for an earlier request on the same view is ignored.
                view.setTag(buildLogoUrl(rootUrl, size, "png"));
                ImageLoader.getInstance().cancelDisplayTask(view);
                ImageLoader.getInstance().displayImage(buildLogoUrl(rootUrl, size, "png"), view, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View loadedView) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View loadedView, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        if (viewBinder != null && imageUri.equals(loadedView.getTag())) {
                            viewBinder.bind(fallbackView == null ? view : fallbackView);
                        }
                        // Only a file-not-found cause marks the root as failed; other failures,
                        // such as network errors, are retried on the next call.
                        if (failReason.getCause() instanceof FileNotFoundException) {
                            failedUrls.add(rootUrl);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                        if (imageUri.equals(loadedView.getTag())) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View loadedView) {
                    }
                });
            }
        }
    }
    private static int parseColor(String colorString) {
        // Accepts hex with or without a leading "#" and must not be null; parsing as a long lets
        // eight-digit values such as "FF336699" exceed the int range before the cast folds them
        // into an ARGB int.
        if (colorString.startsWith("#")) colorString = colorString.substring(1);
        return (int) Long.parseLong(colorString, 16);
    }
    public static void hideLogo(View dependentView) {
        if (dependentView != null) {
            // A TextView is taken to be the badge itself; any other view is searched for the badge
            // by its id.
            if (dependentView instanceof TextView) {
                dependentView.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) dependentView.findViewById(R.id.circular_fallback_icon);
                if (textView != null) textView.setVisibility(View.GONE);
            }
        }
    }
    public static FallbackIconBinder forAgency(AgencyReference agency){
        // The binders are inner classes and need an enclosing AgencyLogo; this single static
        // instance serves that role for all three factories.
        return instance.new FallbackIconBinder(agency);
    }
    public static VehicleIconBinder forVehicleType(VehicleTypes vehicleType) {
        return instance.new VehicleIconBinder(vehicleType);
    }
    public static RouteInfoBinder forRouteInfo(TransitRouteInfo routeInfo) {
        return instance.new RouteInfoBinder(routeInfo);
    }
    // Root URLs whose logo could not be found, so they are not requested again
    private static HashSet<String> failedUrls = new HashSet<String>();

    private static AgencyLogo instance = new AgencyLogo();
    /**
     * Fills a view with substitute content when a logo cannot be shown; loadLogo passes either the
     * fallback view or the image view itself.
     */
    public interface ViewBinder {
        void bind(View view);
    }
    public class RouteInfoBinder implements ViewBinder {
        TransitRouteInfo routeInfo;
        private RouteInfoBinder(TransitRouteInfo routeInfo) {
            this.routeInfo = routeInfo;
        }
        @Override
        public void bind(View view) {
            // Acts only on a TextView whose route has branding; any other view is left untouched
            // and stays hidden.
            if (view instanceof TextView && routeInfo !=null && routeInfo.branding != null) {
                ((TextView)view).setText(routeInfo.operatorName);
                ((TextView)view).setTextColor(parseColor(routeInfo.branding.primaryColorCompliment));
                view.setBackgroundColor(parseColor(routeInfo.branding.primaryColor));
                view.setVisibility(View.VISIBLE);
            }
        }
    }
    public class VehicleIconBinder implements ViewBinder {
        VehicleTypes vehicleType;
        private VehicleIconBinder(VehicleTypes vehicleType) {
            this.vehicleType = vehicleType;
        }
        @Override
        public void bind(View view) {
            if (view instanceof ImageView) {
                view.setVisibility(View.VISIBLE);
                Drawable vehicleIcon = vehicleType.getLargeIcon(MyApplication.instance);
                // SRC_IN keeps the icon's shape from its alpha and paints every visible pixel
                // white.
                vehicleIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                ((ImageView)view).setImageDrawable(vehicleIcon);
            }
        }
    }
    // Shows the agency's initials in its brand colours when no logo is available
    public class FallbackIconBinder implements ViewBinder {
        int textColor;
        int fillColor;
        String initials;

        @Override
        public void bind(View dependentView) {
            if (dependentView != null) {
                // View.findViewById also matches the view itself, so this works whether it is
                // given the badge or a layout containing it.
                TextView textView = (TextView) dependentView.findViewById(R.id.circular_fallback_icon);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(initials);
                    textView.setTextColor(textColor);
                    ColorStateList tint = ColorStateList.valueOf(fillColor);
                    // Tinting the background keeps the badge's background shape and recolours it
                    // to the agency fill colour.
                    ViewCompat.setBackgroundTintList(textView, tint);
                }
            }
        }

        private FallbackIconBinder(AgencyReference agency) {
            // Requires the agency and its branding to be non-null; the colours are parsed before
            // the initials are worked out.
            this(agency.branding);
            computeInitials(agency.displayName);
        }

        private FallbackIconBinder(AgencyBranding branding) {
            fillColor = parseColor(branding.primaryColor);
            textColor = parseColor(branding.primaryColorCompliment);
        }
        private void computeInitials(String agencyDisplayName) {
            // Splitting on non-word characters with limit -1 keeps every empty piece, which
            // removeEmptyParts then drops. Example: "Metro  Transit Authority" splits into
            // "Metro", "", "Transit" and "Authority", giving initials "MT"; "Metrolink" gives "M".
            String[] parts = agencyDisplayName.trim().split("\\W", -1);
            parts = removeEmptyParts(parts);
            if (parts.length > 1) {
                initials = parts[0].substring(0, 1) + parts[1].substring(0, 1);
            } else {
                parts = agencyDisplayName.trim().split("\\W");
                parts = removeEmptyParts(parts);
                if (parts.length > 1) {
                    initials = parts[0].substring(0, 1) + parts[1].substring(0, 1);
                } else {
                    // The name must contain at least one word character, otherwise parts is empty
                    // here.
                    initials = parts[0].substring(0, 1);
                }
            }
            initials = initials.toUpperCase();
        }
        private String[] removeEmptyParts(String[] list) {
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(list));
            // Walking from the end means removing an index never shifts an entry not yet checked,
            // so list and arrayList stay aligned.
            for (int i = list.length-1; i>-1;i--) {
                if (list[i].isEmpty()) {
                    arrayList.remove(i);
                }
            }
            String[] result = new String[arrayList.size()];
            return arrayList.toArray(result);
        }
    }
}
