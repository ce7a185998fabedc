package com.mivorio.dev260045.app472730;

/**
 * The attribute sets of the package's custom views, from res/values/attrs.xml.
 */
final class StyleableAttributes {
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
