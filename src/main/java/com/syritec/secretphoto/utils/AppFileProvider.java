/*
 * An empty FileProvider subclass; all its behaviour is inherited from the support library
 * FileProvider.
 */
package com.syritec.secretphoto.utils;

import android.support.v4.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
