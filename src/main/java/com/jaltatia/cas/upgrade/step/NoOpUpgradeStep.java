/*
 * Fills a version gap with a step that touches no data: upgrade and rollback just print a line,
 * and rollback is always allowed because nothing changed.
 */
package com.jaltatia.cas.upgrade.step;

import java.io.PrintStream;

/**
 * Only moves the version forward.
 */
public class NoOpUpgradeStep extends UpgradeStep {

    public NoOpUpgradeStep(String startingVersion, String resultingVersion) {
        super(startingVersion, resultingVersion);
    }

    @Override
    public boolean canBeRolledBack() {
        return true;
    }

    @Override
    public void runUpgrade(PrintStream printStream) {
        printStream.println("Nothing to upgrade");
    }

    @Override
    public void runRollback(PrintStream printStream) {
        printStream.println("Nothing to roll back");
    }
}
