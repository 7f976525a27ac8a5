/*
 * Contract for an on-screen overlay that can be shown, dismissed and destroyed.
 */
package com.tp.inappbilling.ui.overlay;

public interface Overlay {
    void destroy();

    void dismiss();

    void show();
}
