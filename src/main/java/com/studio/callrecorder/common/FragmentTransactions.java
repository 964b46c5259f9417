package com.studio.callrecorder.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * The class FragmentTransactions.
 */
public class FragmentTransactions {
    /**
     * Add fragment safely without crash
     *
     * @param fragmentManager FragmentManager
     * @param tag             String
     * @param addToBackStack  boolean
     * @param fragment        Fragment
     * @param containerId     int
     */
    public static void addFragment(FragmentManager fragmentManager, String tag, boolean addToBackStack, Fragment fragment, int containerId) {
        // Any exception is printed and swallowed, and the caller is not told whether the fragment
        // was added.
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The same tag names the fragment and, when addToBackStack is set, also the back stack
            // entry.
            fragmentTransaction.add(containerId, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add fragment safely without crash
     *
     * @param fragment        Fragment
     * @param addToBackStack  boolean
     * @param tag             String
     * @param fragmentManager FragmentManager
     * @param containerId     int
     */
    public static void addFragmentWithRetry(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int containerId) {
        // Same transaction as addFragment, but ended with commit(), not commitAllowingStateLoss().
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(tag);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, addFragment rebuilds the transaction from scratch.
            FragmentTransactions.addFragment(fragmentManager, tag, addToBackStack, fragment, containerId);
        }
    }

    /**
     * Clear backStack Fragment
     *
     * @param fragmentManager FragmentManager
     */
    public static void clearBackStack(FragmentManager fragmentManager) {
        // getBackStackEntryCount() is read again on every pass while i grows. As each pop lowers
        // it, the loop stops early, and the check below handles what is left.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStackImmediate();
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
