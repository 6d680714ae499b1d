/*
 * Wraps a FragmentManager to swap the fragment shown in a container view using a single replace
 * transaction.
 */
package com.draranex.pocketoffice.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;


public class FragmentSwitcher {
    FragmentManager fragmentManager;

    public FragmentSwitcher(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Does nothing if the manager or the fragment is null; otherwise commits a transaction that
     * replaces whatever the container holds with the given fragment.
     */
    public void replaceFragment(int fragmentContentId, Fragment fragment) {
        if (fragmentManager != null) {
            if (fragment != null) {
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.replace(fragmentContentId, fragment);
                trans.commit();
            }
        }
    }
}
