/*
 * Shows the exposition's hall scheme or its driving directions in a WebView. loadMap picks the
 * image, either by id or by the exposition's layout or directions action, collects the exhibitors
 * when the scheme is shown, fetches the image file on a background thread, then loads the SvgMap
 * page on the main thread. The page calls back through the Bridge registered as LeadER to read the
 * image, open a company card, hide the progress bar and scroll to a stand. A company card that
 * returns an exhibitor id makes the host show the map again centred on that stand.
 */
package com.evtania.expo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evtania.expo.CompanyDetailsActivity;
import com.evtania.expo.R;
import com.evtania.expo.helpers.SvgMap;
import com.evtania.expo.providers.Exhibitor;
import com.evtania.expo.providers.ExhibitorProvider;
import com.evtania.expo.providers.MobAppImage;
import com.evtania.expo.providers.MobAppImageProvider;
import com.evtania.expo.service.MyFirebaseMessagingService;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The hall scheme of an exposition with its exhibitors' stands (SvgMap's page in a WebView), or
 * its driving directions image. The page talks back through the JavaScript bridge LeadER: a tap
 * on a stand opens that company's card, whose "show on map" re-centres the map on it.
 */
public class ExpositionMapFragment extends Fragment {

    private static final String EXPOSITION_ID = "expoId";
    private static final String SHOW_LAYOUT_FIRST = "showLayoutFirst";
    private static final String EXHIBITOR_ID = "exhibitorId";
    private static final String MOB_APP_IMAGE_ID = "mobAppImageId";
    /**
     * Request code of the company card, matched in onActivityResult.
     */
    private static final int COMPANY_REQUEST_CODE = 1;

    private WebView mWebView;
    private View mProgressBar;
    private View mEmptyTextView;
    /**
     * Set in loadMap and read by the Bridge when it opens a company card.
     */
    private long mExpositionId;

    /**
     * A mobAppImageId of -1 takes the exposition's scheme (showLayoutFirst) or its driving
     * directions; an exhibitorId of -1 marks no stand.
     */
    public static ExpositionMapFragment newInstance(long expoId, boolean showLayoutFirst, long exhibitorId,
                                                    long mobAppImageId) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID, expoId);
        args.putBoolean(SHOW_LAYOUT_FIRST, showLayoutFirst);
        args.putLong(EXHIBITOR_ID, exhibitorId);
        args.putLong(MOB_APP_IMAGE_ID, mobAppImageId);
        ExpositionMapFragment fragment = new ExpositionMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exposition_map, container, false);
        mWebView = view.findViewById(R.id.mapWebView);
        mProgressBar = view.findViewById(R.id.mapProgressBar);
        mEmptyTextView = view.findViewById(R.id.mapEmptyTextView);
        loadMap();
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadMap() {
        Bundle args = requireArguments();
        mExpositionId = args.getLong(EXPOSITION_ID);
        boolean showLayout = args.getBoolean(SHOW_LAYOUT_FIRST);
        // A missing id reads as -1, meaning no stand and no specific image.
        long exhibitorId = args.getLong(EXHIBITOR_ID, -1);
        long mobAppImageId = args.getLong(MOB_APP_IMAGE_ID, -1);

        ExpositionFragment.MainFragmentInterface host = (ExpositionFragment.MainFragmentInterface) requireActivity();
        DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext(), host.getUserGUID());
        String lang = AuxManager.getInstance(requireContext()).getDesiredLanguage();
        MobAppImageProvider mobAppImageProvider = new MobAppImageProvider(databaseManager.getDb(), lang);
        // An id of 0 or more selects that image directly; otherwise the exposition's image for the
        // layout or directions action is used.
        final MobAppImage image = mobAppImageId >= 0 ? mobAppImageProvider.select(mobAppImageId)
                : mobAppImageProvider.selectByAction(mExpositionId, showLayout
                        ? MyFirebaseMessagingService.OPEN_LAYOUT : MyFirebaseMessagingService.OPEN_DRIVING_DIRECTIONS);
        // No image means nothing to draw, so the empty text replaces the progress bar.
        if (image == null) {
            showEmpty();
            return;
        }
        // The directions image has no stands on it.
        ArrayList<Exhibitor> exhibitors = showLayout
                ? new ExhibitorProvider(databaseManager.getDb(), lang).selectByExpositionId(mExpositionId)
                : new ArrayList<Exhibitor>();
        // exhibitorId is the stand that SvgMap marks; -1 marks none.
        final SvgMap svgMap = new SvgMap(requireContext(), image, exhibitors,
                mExpositionId, exhibitorId);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Bridge(svgMap, exhibitors), "LeadER");
        // The application context lets the background thread avoid keeping a reference to the
        // activity.
        final Context appContext = requireContext().getApplicationContext();
        final AuxManager auxManager = AuxManager.getInstance(appContext);
        final Handler handler = new Handler(Looper.getMainLooper());
        // The image is downloaded once, off the main thread; the page asks for it through the bridge.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread; only the posted step below touches views.
                final File file = image.getImageLocalFile(appContext, auxManager);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be gone once the file is ready, and then its views must
                        // not be used.
                        if (!isAdded()) {
                            return;
                        }
                        if (!file.exists()) {
                            showEmpty();
                            return;
                        }
                        // The page loads without a base URL and reads its image through the bridge
                        // rather than from a file path.
                        mWebView.loadDataWithBaseURL(null, svgMap.getHtml(), "text/html", "utf-8", null);
                    }
                });
            }
        }).start();
    }

    /**
     * Hides the progress bar and shows the empty text instead.
     */
    private void showEmpty() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The company card returns the id under map_exhibitor_id when the user asks to see it on
        // the map; other results are ignored.
        if (requestCode == COMPANY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra("map_exhibitor_id")) {
            ((ExpositionFragment.MainFragmentInterface) requireActivity())
                    .showMapFragment(true, data.getLongExtra("map_exhibitor_id", -1));
        }
    }

    /**
     * What the page calls as LeadER. WebView calls it on its own thread, so the views are touched
     * on the main thread.
     */
    public class Bridge {
        private final SvgMap mSvgMap;
        private final ArrayList<Exhibitor> mExhibitors;

        Bridge(SvgMap svgMap, ArrayList<Exhibitor> exhibitors) {
            mSvgMap = svgMap;
            mExhibitors = exhibitors;
        }

        @JavascriptInterface
        public String getImageBase64Data() {
            // Gives the page the image as base64 text.
            return mSvgMap.getImageBase64();
        }

        @JavascriptInterface
        public void linkClick(String description, final long exhibitorId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), CompanyDetailsActivity.class);
                    intent.putExtra(CompanyDetailsActivity.COMPANY_ID_JSON_KEY, exhibitorId);
                    intent.putExtra(CompanyDetailsActivity.EXPOSITION_ID_JSON_KEY, mExpositionId);
                    // The stand's number, as the exhibitors list passes it.
                    for (Exhibitor exhibitor : mExhibitors) {
                        if (exhibitor.getCompanyId() == exhibitorId) {
                            intent.putExtra(CompanyDetailsActivity.SPACE_NUMBER_BUNDLE_KEY, exhibitor.getSpaceNumber());
                            break;
                        }
                    }
                    // Started from the fragment, so the card's result comes back to
                    // onActivityResult above.
                    startActivityForResult(intent, COMPANY_REQUEST_CODE);
                }
            });
        }

        @JavascriptInterface
        public void done() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress bar stays visible until the page reports it has finished
                    // drawing.
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Centres the view on the stand; the page gives its box in CSS pixels.
         */
        @JavascriptInterface
        public void scrollTo(final double top, final double left, final double h, final double w) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float density = getResources().getDisplayMetrics().density;
                    // The stand's centre in CSS pixels times the density gives device pixels, less
                    // half the view. For left 100, w 40 and density 2 that is 240, and with a view
                    // 1080 wide x is 240 - 540 = -300.
                    int x = (int) ((left + w / 2) * density) - mWebView.getWidth() / 2;
                    int y = (int) ((top + h / 2) * density) - mWebView.getHeight() / 2;
                    // Negative offsets, such as -300 for a stand near the edge, are raised to 0.
                    mWebView.scrollTo(Math.max(x, 0), Math.max(y, 0));
                }
            });
        }

        private void runOnUiThread(Runnable runnable) {
            // With no activity, the fragment is detached and the call is dropped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }
}
