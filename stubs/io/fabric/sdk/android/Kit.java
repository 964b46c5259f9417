// Stand-in for Fabric's Kit (io.fabric.sdk.android), which is not served: a plain marker for the kits Fabric.with accepts.
package io.fabric.sdk.android;

/**
 * Has no members here, unlike Fabric's Kit, which declares abstract methods that each kit
 * implements.
 */
public abstract class Kit {
}
