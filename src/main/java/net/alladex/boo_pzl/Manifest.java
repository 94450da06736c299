/*
 * Exposes this package's C2D_MESSAGE permission name as a compile-time string constant inside a
 * nested class.
 */
package net.alladex.boo_pzl;

public final class Manifest
{

    public static final class permission
    {

        public static final String C2D_MESSAGE = "net.alladex.boo_pzl.permission.C2D_MESSAGE";

        public permission()
        {
        }
    }


    public Manifest()
    {
    }
}
