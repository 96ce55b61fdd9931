/*
 * Holds a single public mutable flag, enabled, which starts as false.
 */
package com.galsaza.view.pagesdevconfig;

public class UpgradeFlags {
    public boolean enabled = false;
}
