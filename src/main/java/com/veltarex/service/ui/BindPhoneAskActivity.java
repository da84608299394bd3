package com.veltarex.service.ui;

import android.os.Bundle;

import g.api.app.FragmentShellActivity;

/**
 * Asks for a phone number to bind to the account and binds it after its code is verified.
 */
public class BindPhoneAskActivity extends FragmentShellActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = new Bundle();
        args.putBoolean("IS_FOR_BIND_PHONE", true);
        getIntent().putExtra("fragname", PasswordFind0Fragment.class.getName()).putExtra("fragargs", args);
        super.onCreate(savedInstanceState);
    }
}
