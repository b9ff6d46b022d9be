package com.priterel.cubebox.obd;

/**
 * Empty class that declares no fields or methods.
 */
public class DataManager {

}
