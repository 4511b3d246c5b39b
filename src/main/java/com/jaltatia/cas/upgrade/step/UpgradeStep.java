package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.upgrade.UpgradeException;

import java.io.PrintStream;

/**
 * One step of an upgrade chain: it moves the schema from its starting version to its resulting
 * version. A chain is followed by string equality of the version labels.
 */
public abstract class UpgradeStep {

    private final String startingVersion;
    private final String resultingVersion;

    protected UpgradeStep(String startingVersion, String resultingVersion) {
        this.startingVersion = startingVersion;
        this.resultingVersion = resultingVersion;
    }

    public String getStartingVersion() {
        return startingVersion;
    }

    public String getResultingVersion() {
        return resultingVersion;
    }

    public abstract boolean canBeRolledBack();

    public abstract void runUpgrade(PrintStream printStream) throws UpgradeException;

    public abstract void runRollback(PrintStream printStream) throws UpgradeException;
}
