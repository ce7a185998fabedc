/*
 * Declares a single readiness check that implementers answer through isReady.
 */
package com.mivorio.dev260045.app472730;

public interface Condition {
    public boolean isReady();
}
