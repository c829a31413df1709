/*
 * Mutable holder whose public fields are changed in place, which ESRadios.updateStation relies on
 * to save edits.
 */
package com.priritor.esradio.model;

/** A radio station: its name, icon field name (null for custom stations) and stream or playlist URL. */
public class Station {
    public String name, icon, url;

    public Station(String name, String icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }
}
