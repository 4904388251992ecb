package com.selnoza.vr800.main.bean;

/**
 * A video of a topic page; it has the same fields as any other video.
 */
public class SpecialVideoBean extends ClassifyVideoBean {
}
