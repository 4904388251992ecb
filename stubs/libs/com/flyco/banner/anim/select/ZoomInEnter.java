// Stand-in for the FlycoBanner library (com.flyco.banner), written from this app's calls only.
// The app passes ZoomInEnter.class to BaseBanner.setSelectAnimClass; this stand-in keeps the class
// but plays no select animation, so this is only a named marker.
package com.flyco.banner.anim.select;

/** Marker naming the "zoom in" select animation of the banner indicator. */
public class ZoomInEnter {
}
