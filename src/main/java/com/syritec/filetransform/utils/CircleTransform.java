/*
 * A Picasso transformation that runs each bitmap through UtilHelper.zoom at 50 by 50, then
 * UtilHelper.circleBitmap.
 */
package com.syritec.filetransform.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap zoomBitmp = UtilHelper.zoom(source, 50.0F, 50.0F);
        Bitmap bitmap = UtilHelper.circleBitmap(zoomBitmp);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "";
    }
}
