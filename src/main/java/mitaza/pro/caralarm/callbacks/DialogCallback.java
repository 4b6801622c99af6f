/*
 * Callback contract with two notifications: dialog dismissed and dialog cancelled.
 */
package mitaza.pro.caralarm.callbacks;

public interface DialogCallback {

    void onDismissed();
    void onCancelled();
}
