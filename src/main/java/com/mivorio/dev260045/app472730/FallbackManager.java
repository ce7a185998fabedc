/*
 * Forwards activity create, start and resume events to a fixed set of statically held network
 * delegates, calling each one only when its field is non-null. The class also acts as a fallback
 * controller that advances a shared index to pick the next delegate for an ad container. It then
 * links that delegate to itself and asks whether the delegate can show in a view found inside the
 * container. All state is static, so every instance shares one index and one set of delegates.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;

public final class FallbackManager implements FallbackController {
    /**
     * Compile-time constant; it picks the lower bound used in the static initializer and gates the
     * only selection branch in getNextFallbackNetwork.
     */
    private static final boolean debugMode = false;
    private static final boolean verboseLogging = false;

    /**
     * Calls onCreate on each non-null delegate in a fixed order, the same order onActivityStarted
     * and onActivityResumed use; with no delegates assigned, the call does nothing.
     */
    static void onActivityCreated(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onCreate(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onCreate(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onCreate(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onCreate(activity);
        }
        if (noOpNetworkA != null) {
            noOpNetworkA.onCreate(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onCreate(activity);
        }
        if (noOpNetworkD != null) {
            noOpNetworkD.onCreate(activity);
        }
        if (pushNetwork != null) {
            pushNetwork.onCreate(activity);
        }
        if (noOpNetworkE != null) {
            noOpNetworkE.onCreate(activity);
        }
        if (offerNetwork != null) {
            offerNetwork.onCreate(activity);
        }
        if (noOpNetworkC != null) {
            noOpNetworkC.onCreate(activity);
        }
        if (noOpNetworkB != null) {
            noOpNetworkB.onCreate(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onCreate(activity);
        }
    }

    static void checkNetworks() {
        if (bannerNetwork != null) {
            BannerNetwork localBannerNetwork = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialNetwork localInterstitialNetwork = interstitialNetwork;
        }
        if (videoNetwork != null) {
            NoOpDelegate localVideoAdNetwork = videoNetwork;
        }
        if (nativeNetwork != null) {
            NoOpCallbacks localNativeNetwork = nativeNetwork;
        }
        if (noOpNetworkA != null) {
            NoOpFallbackA localFacebookNetwork = noOpNetworkA;
        }
        if (rewardNetwork != null) {
            RewardNetwork localIgnoredIntegrationA = rewardNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork localLeadBoltNetwork = leadBoltNetwork;
        }
        if (appWallNetwork != null) {
            AppWallNetwork localAppBrainNetwork = appWallNetwork;
        }
        if (noOpNetworkD != null) {
            NoOpFallbackD localIgnoredIntegrationD = noOpNetworkD;
        }
        if (pushNetwork != null) {
            PushNetwork localIgnoredIntegrationE = pushNetwork;
        }
        if (noOpNetworkE != null) {
            NoOpFallbackE localAnalyticsNetwork = noOpNetworkE;
        }
        if (offerNetwork != null) {
            OfferNetwork localOfferNetwork = offerNetwork;
        }
        if (noOpNetworkC != null) {
            NoOpFallbackC localIgnoredIntegrationC = noOpNetworkC;
        }
        if (noOpNetworkB != null) {
            NoOpFallbackB localIgnoredIntegrationB = noOpNetworkB;
        }
        if (splashNetwork != null) {
            SplashNetwork localIgnoredIntegrationF = splashNetwork;
        }
    }

    /**
     * Same delegates in the same order as onActivityCreated, calling onStart.
     */
    static void onActivityStarted(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onStart(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onStart(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onStart(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onStart(activity);
        }
        if (noOpNetworkA != null) {
            noOpNetworkA.onStart(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onStart(activity);
        }
        if (noOpNetworkD != null) {
            noOpNetworkD.onStart(activity);
        }
        if (pushNetwork != null) {
            pushNetwork.onStart(activity);
        }
        if (noOpNetworkE != null) {
            noOpNetworkE.onStart(activity);
        }
        if (offerNetwork != null) {
            offerNetwork.onStart(activity);
        }
        if (noOpNetworkC != null) {
            noOpNetworkC.onStart(activity);
        }
        if (noOpNetworkB != null) {
            noOpNetworkB.onStart(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onStart(activity);
        }
    }

    static void verifyNetworks() {
        if (bannerNetwork != null) {
            BannerNetwork localBannerNetwork = bannerNetwork;
        }
        if (interstitialNetwork != null) {
            InterstitialNetwork localInterstitialNetwork = interstitialNetwork;
        }
        if (videoNetwork != null) {
            NoOpDelegate localVideoAdNetwork = videoNetwork;
        }
        if (nativeNetwork != null) {
            NoOpCallbacks localNativeNetwork = nativeNetwork;
        }
        if (noOpNetworkA != null) {
            NoOpFallbackA localFacebookNetwork = noOpNetworkA;
        }
        if (rewardNetwork != null) {
            RewardNetwork localIgnoredIntegrationA = rewardNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork localLeadBoltNetwork = leadBoltNetwork;
        }
        if (appWallNetwork != null) {
            AppWallNetwork localAppBrainNetwork = appWallNetwork;
        }
        if (noOpNetworkD != null) {
            NoOpFallbackD localIgnoredIntegrationD = noOpNetworkD;
        }
        if (pushNetwork != null) {
            PushNetwork localIgnoredIntegrationE = pushNetwork;
        }
        if (noOpNetworkE != null) {
            NoOpFallbackE localAnalyticsNetwork = noOpNetworkE;
        }
        if (offerNetwork != null) {
            OfferNetwork localOfferNetwork = offerNetwork;
        }
        if (noOpNetworkC != null) {
            NoOpFallbackC localIgnoredIntegrationC = noOpNetworkC;
        }
        if (noOpNetworkB != null) {
            NoOpFallbackB localIgnoredIntegrationB = noOpNetworkB;
        }
        if (splashNetwork != null) {
            SplashNetwork localIgnoredIntegrationF = splashNetwork;
        }
    }

    /**
     * Same delegates in the same order as onActivityCreated, calling onResume.
     */
    static void onActivityResumed(Activity activity) {
        if (bannerNetwork != null) {
            bannerNetwork.onResume(activity);
        }
        if (interstitialNetwork != null) {
            interstitialNetwork.onResume(activity);
        }
        if (videoNetwork != null) {
            videoNetwork.onResume(activity);
        }
        if (nativeNetwork != null) {
            nativeNetwork.onResume(activity);
        }
        if (noOpNetworkA != null) {
            noOpNetworkA.onResume(activity);
        }
        if (rewardNetwork != null) {
            rewardNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (appWallNetwork != null) {
            appWallNetwork.onResume(activity);
        }
        if (noOpNetworkD != null) {
            noOpNetworkD.onResume(activity);
        }
        if (pushNetwork != null) {
            pushNetwork.onResume(activity);
        }
        if (noOpNetworkE != null) {
            noOpNetworkE.onResume(activity);
        }
        if (offerNetwork != null) {
            offerNetwork.onResume(activity);
        }
        if (noOpNetworkC != null) {
            noOpNetworkC.onResume(activity);
        }
        if (noOpNetworkB != null) {
            noOpNetworkB.onResume(activity);
        }
        if (splashNetwork != null) {
            splashNetwork.onResume(activity);
        }
    }

    static void prepareNetworks() {
    }

    /**
     * Delegate slots start null; the lifecycle methods null-check each slot, so an unassigned slot
     * is skipped.
     */
    private static BannerNetwork bannerNetwork = null;
    private static InterstitialNetwork interstitialNetwork = null;
    private static NoOpDelegate videoNetwork = null;
    private static NoOpCallbacks nativeNetwork = null;
    private static NoOpFallbackA noOpNetworkA = null;
    private static RewardNetwork rewardNetwork = null;
    private static LeadBoltNetwork leadBoltNetwork = null;
    private static AppWallNetwork appWallNetwork = null;
    private static NoOpFallbackD noOpNetworkD = null;
    private static PushNetwork pushNetwork = null;
    private static NoOpFallbackE noOpNetworkE = null;
    private static OfferNetwork offerNetwork = null;
    private static NoOpFallbackC noOpNetworkC = null;
    private static NoOpFallbackB noOpNetworkB = null;
    private static SplashNetwork splashNetwork = null;

    private static int indexC = -1;

    private static int indexD = -1;

    private static int indexE = -1;

    private static int indexF = -1;

    private static int indexG = -1;

    private static int indexH = -1;

    private static int indexI = 0;

    private static int indexJ = -1;

    private static int indexK = -1;

    private static int indexL = -1;

    private static int indexM = -1;

    private static int indexN = -1;

    private static int indexO = -1;

    private static int indexP = -1;

    private static int indexQ = -1;

    private static int indexR = -1;

    private static int indexS = -1;

    private static int indexT = -1;

    private static int indexU = -1;

    private static int indexV = -1;

    private static int indexW = -1;

    private static int indexX = -1;

    private static int indexY = -1;

    private static int indexZ = -1;

    private static int indexAA = -1;

    private static int indexBB = -1;

    private static int indexCC = -1;

    private static int indexDD = -1;

    private static int indexEE = -1;

    private static int indexFF = -1;

    /**
     * Index of the last fallback tried; getNextFallbackNetwork moves it forward by one before
     * scanning, and resetFallbackIndex sets it back to 0.
     */
    private static int currentFallbackIndex = 0;

    private static boolean fallbackActive = false;

    /**
     * Inclusive upper bound of the fallback scan, fixed once in the static initializer below.
     */
    private static final int maxFallbackIndex;

    static {
        byte b;
        if (debugMode) {
            b = 1;
        }
        else {
            b = 0;
        }
        // Math.max(b, 9) is 9 whether b is 1 or 0; for example, b = 0 gives max(0, 9) = 9, so the
        // scan never goes past index 9.
        maxFallbackIndex = Math.max(b, 9);
    }

    /**
     * Restarts the rotation, so the next getNextFallbackNetwork call starts scanning at index 1.
     */
    @Override
    public final void resetFallbackIndex() {
        String str = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";
        currentFallbackIndex = 0;
    }

    /**
     * Each call with a container advances the shared index and scans up to maxFallbackIndex for a
     * delegate. If one is chosen, the call links it to this controller and asks whether it can
     * show in the view that its priority selects.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View adContainer) {
        // Returning here leaves currentFallbackIndex unchanged, so a call without a container does
        // not use up a fallback slot.
        if (adContainer == null) {
            return;
        }

        String str = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
        str = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);
        ActionBarDelegate network = null;
        // The index is advanced before the scan, so each call starts one past the last; from 0 the
        // scan covers 1 through 9, and currentFallbackIndex becomes 1 even if nothing is chosen.
        int i = currentFallbackIndex + 1;
        currentFallbackIndex = i;
        for (; i <= maxFallbackIndex; i++) {
            if (debugMode && i == -1) {
                currentFallbackIndex = i;
                // The delegate is created on first selection and kept in the static field, so
                // later selections reuse one instance.
                if (leadBoltNetwork == null) {
                    leadBoltNetwork = new LeadBoltNetwork();
                }
                network = leadBoltNetwork;
                String str2 = "chose LeadBolt, index: " + i;
                break;
            }

        }
        // The chosen delegate is linked to this controller and marked enabled before it is asked
        // to show.
        if (network != null) {
            network.controller = this;
            network.enabled = true;
        }
        if (network != null) {
            // The delegate's priority picks the view inside the container through
            // ViewUtils.findView; if no view is found, canShow is not called and the index stays
            // advanced.
            View contentView = ViewUtils.findView(adContainer, network.getPriority());
            if (contentView != null) {
                network.canShow(activity, contentView);
            }
        }
    }
}
