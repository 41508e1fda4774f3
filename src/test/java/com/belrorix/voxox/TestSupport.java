package com.belrorix.voxox;

import android.content.Context;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;

import common.core.app.backend.AccountService;

/**
 * Shared set-up for the Robolectric tests. The app's singletons (the database helper, the account
 * service, the executor) outlive one test in the same sandbox, so each test starts from a clean state.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Empties the database and the account service and runs background work in line. */
    public static Context reset() {
        Context context = VoxoxApp.getAppContext();
        DatabaseManager.INSTANCE.deleteDatabase(context);
        DatabaseManager.INSTANCE.setSyncEnabled(true);
        AccountService.getInstance().reset();
        VoxoxApp.setExecutor(Runnable::run);
        return context;
    }
}
