package com.gallaria.cisframework;

/**
 * The native proxy that CISActivity hands permission results to.
 */
public interface CISNativeInterface {
    void onPermissionResult(int requestCode, PermissionData data);

    class PermissionData {
        public String[] permission;
        public int[] result;
    }
}
