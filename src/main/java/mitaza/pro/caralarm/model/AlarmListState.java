/*
 * Empty class with no fields or methods, so it holds no state.
 */
package mitaza.pro.caralarm.model;

public class AlarmListState {
}
