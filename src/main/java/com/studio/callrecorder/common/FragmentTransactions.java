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
     * @param fragmentManager o
     * @param tag             String
     * @param addToBackStack  boolean
     * @param fragment        j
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
     * @param fragment        j
     * @param addToBackStack  boolean
     * @param tag             String
     * @param fragmentManager o
     * @param containerId     int
     */
    public static void addFragmentWithRetry(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int containerId) {
        // This builds the same transaction as addFragment but ends it with b() instead of c().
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
     * @param childFragmentManager o
     */
    public static void clearBackStack(FragmentManager childFragmentManager) {
        // The bound d() is read again on every pass while i grows. If c() lowers it, the loop
        // stops early, and the check below handles what is left.
        for (int i = 0; i < childFragmentManager.getBackStackEntryCount(); ++i) {
            childFragmentManager.popBackStackImmediate();
        }
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            // 1: pop inclusive
            childFragmentManager.popBackStack(null, 1);
        }
    }
}
