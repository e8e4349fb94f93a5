/*
 * Declares an empty FileProvider subclass that inherits all of its behavior.
 */
package com.syritec.filetransform.utils;

import android.support.v4.content.FileProvider;

public class AppFileProvider extends FileProvider {}
