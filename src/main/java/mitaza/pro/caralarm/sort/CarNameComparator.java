/*
 * Sorts CarModel objects by name using case-sensitive String.compareTo; compare casts both raw
 * arguments to CarModel, so objects of other types throw ClassCastException.
 */
package mitaza.pro.caralarm.sort;

import mitaza.pro.caralarm.model.CarModel;

import java.util.Comparator;

public class CarNameComparator implements Comparator {
    public int compareCarNames(CarModel car1, CarModel car2) {
        String car1Name="";
        String car2Name="";
        // A null car1 leaves both names empty, giving 0; a null car2 compares car1's name with "",
        // and null names are also treated as "".
        try{
            car1Name = car1.getCarName();
            car2Name = car2.getCarName();
        }catch (NullPointerException e){}
        if (car1Name == null) car1Name = "";
        if (car2Name == null) car2Name = "";

        return car1Name.compareTo(car2Name);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
      return compareCarNames((CarModel) lhs, (CarModel)rhs);
    }
}
