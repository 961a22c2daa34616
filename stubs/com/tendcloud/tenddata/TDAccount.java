package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's account types (no registry here serves the SDK): only the
 * type the app reports.
 */
public final class TDAccount {

    public enum AccountType {
        REGISTERED
    }

    private TDAccount() {
    }
}
