package com.melnonix.coaster;

/**
 * A monster's coin; Scene collects it near the driver.
 */
public class CoinObject extends GLObject {
}
