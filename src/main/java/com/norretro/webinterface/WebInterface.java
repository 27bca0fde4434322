package com.norretro.webinterface;

/** Marks the objects that the SDK's web views hand to their pages' JavaScript. */
public interface WebInterface {
}
