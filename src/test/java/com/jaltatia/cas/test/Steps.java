package com.jaltatia.cas.test;

import com.jaltatia.cas.upgrade.UpgradeException;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * Runs a chain of upgrade steps in order, as the program that loads the library does.
 */
public final class Steps {

    private Steps() {
    }

    public static void run(Iterable<UpgradeStep> steps) throws UpgradeException {
        for (UpgradeStep step : steps) {
            step.runUpgrade(System.out);
        }
    }

    public static void run(UpgradeStep step) throws UpgradeException {
        step.runUpgrade(System.out);
    }
}
