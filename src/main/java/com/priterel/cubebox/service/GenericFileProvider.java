/*
 * Adds no behaviour and exposes FileProvider under this package's class name.
 */
package com.priterel.cubebox.service;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
