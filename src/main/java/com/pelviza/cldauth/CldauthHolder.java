/*
 * Process-wide static slot for one Cldauth; Get returns null before any Set.
 */
package com.pelviza.cldauth;

public class CldauthHolder {
    private static Cldauth cldauth;

    public static void CldauthSet(Cldauth mcldauth) {
        cldauth = mcldauth;
    }

    public static Cldauth CldauthGet(){
        return cldauth;
    }
}
