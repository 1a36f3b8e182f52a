package com.melnonix.coaster;

/**
 * A race cart's coin, drawn with the coin textures.
 */
public class RunCoinObject extends GLObject {
}
