/*
 * buildIntent fills the fragname and fragargs extras with the fragment's class name and its
 * bundle, and returns null instead of an intent when the context is null. A fragment registers
 * itself through setSelectedFragment so that onBackPressed can ask it first.
 */
package com.veltarex.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import g.api.app.BackHandledFragment;
import g.api.app.BackHandledInterface;
import g.api.app.FragmentShellActivity;

/**
 * Hosts the login fragment given to buildIntent; back presses go to the selected fragment first.
 */
public class LoginActivity extends FragmentShellActivity implements BackHandledInterface {

    private BackHandledFragment selectedFragment;

    public static Intent buildIntent(Context context, Class<?> fragmentClass, Bundle args) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("fragname", fragmentClass.getName());
        intent.putExtra("fragargs", args);
        return intent;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs when no fragment is selected or the selected one returns
        // false.
        if (selectedFragment == null || !selectedFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
