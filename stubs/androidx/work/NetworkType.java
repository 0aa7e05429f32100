// Stand-in for WorkManager (not served here).
package androidx.work;

/**
 * Only CONNECTED is defined here; WorkManager has more network types.
 */
public enum NetworkType { CONNECTED }
