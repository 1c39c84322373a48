// Stand-in for com.ifractal.ifponto.Hexa, outside code of the device's maker that no registry serves.
// It holds only the one method MessageManager calls: joinArrays, joining the arrays in order.
package com.ifractal.ifponto;

public class Hexa {
    public static char[] joinArrays( char[][] arrays ) {
        int size = 0;
        for ( char[] array : arrays ) {
            size += array.length;
        }

        char[] res = new char[size];
        int init = 0;
        for ( char[] array : arrays ) {
            System.arraycopy(array, 0, res, init, array.length);
            init += array.length;
        }
        return res;
    }
}
