/*
 * Declares an empty public class with no fields or methods.
 */
package com.priterel.cubebox.obd;

public class DataManager {

}
