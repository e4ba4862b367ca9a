/*
 * Abstract activity base whose setup hook does nothing and whose destroy step only defers to
 * BaseActivity.
 */
package com.briritor.libperson;

import com.briritor.kernel.base.BaseActivity;

public abstract class BasePersonActivity extends BaseActivity {
    @Override
    protected void onBaseSetup() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
