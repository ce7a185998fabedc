package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.view.View;

/**
 * Moves along the chain of ad networks; FallbackManager is the one controller.
 */
interface FallbackController {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View adContainer);
}
