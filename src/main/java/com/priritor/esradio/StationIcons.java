/*
 * Maps each icon name to a drawable id; a field's name must match its array entry exactly for the
 * reflective lookup to find it.
 */
package com.priritor.esradio;

/** Icon resource per name of R.array.stations_icon_array; PlayRadio reads these fields by reflection. */
public class StationIcons {
    public static int radio_uno = R.drawable.radio_uno;
    public static int radio_dos = R.drawable.radio_dos;
    public static int radio_tres = R.drawable.radio_tres;
}
