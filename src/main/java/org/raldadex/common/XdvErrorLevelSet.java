package org.raldadex.common;

/**
 * The error levels whose rules run: 1 is ERROR, 2 is WARNING.
 */
public class XdvErrorLevelSet {

    private final int[] levels;

    public XdvErrorLevelSet(int[] levels) {
        this.levels = levels.clone();
    }

    public boolean contains(int level) {
        for (int i = 0; i < levels.length; i++) {
            if (levels[i] == level) {
                return true;
            }
        }
        return false;
    }

}
