// Stand-in for the Ogury SDK (not served by any registry): the error of a failed SDK start.
package com.ogury.core;

public class OguryError {
}
