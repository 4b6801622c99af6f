/*
 * Empty marker interface; it declares no methods for implementers.
 */
package mitaza.pro.caralarm.callbacks;

public interface Tagged {
}
