/*
 * Drives Radio103636 through the StationHarness job script from the home screen, and expects a
 * toast when track info is asked for with no track.
 */
package com.mivorio.dev260045.app472730;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio103636Test {
    @Test
    public void runsItsJobsAsTheAppStartsIt() throws Exception {
        StationHarness.driveJobs(Radio103636.class, true);
    }
}
