package com.studio.callrecorder.common;

import android.support.v4.app.j;
import android.support.v4.app.o;
import android.support.v4.app.t;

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
    public static void addFragment(o fragmentManager, String tag, boolean addToBackStack, j fragment, int containerId) {
        // Any exception is printed and swallowed, and the caller is not told whether the fragment
        // was added.
        try {
            t fragmentTransaction = fragmentManager.a();
            // The same tag names the fragment and, when addToBackStack is set, also the back stack
            // entry.
            fragmentTransaction.a(containerId, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.a(tag);
            }
            fragmentTransaction.c();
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
    public static void addFragmentWithRetry(j fragment, boolean addToBackStack, String tag, o fragmentManager, int containerId) {
        // This builds the same transaction as addFragment but ends it with b() instead of c().
        try {
            t fragmentTransaction = fragmentManager.a();
            fragmentTransaction.a(containerId, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.a(tag);
            }
            fragmentTransaction.b();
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
    public static void clearBackStack(o childFragmentManager) {
        // The bound d() is read again on every pass while i grows. If c() lowers it, the loop
        // stops early, and the check below handles what is left.
        for (int i = 0; i < childFragmentManager.d(); ++i) {
            childFragmentManager.c();
        }
        if (childFragmentManager.d() > 0) {
            // 1: pop inclusive
            childFragmentManager.a(null, 1);
        }
    }
}
