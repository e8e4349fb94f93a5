/*
 * Picasso transformation that scales each image to 50 by 50 with LockUtil.zoom, crops it to a
 * circle with LockUtil.circleBitmap and recycles the source.
 */
package com.syritec.secretphoto.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap zoomBitmp = LockUtil.zoom(source,50,50);
        Bitmap roundBitmap = LockUtil.circleBitmap(zoomBitmp);
        source.recycle();
        return roundBitmap;
    }

    @Override
    public String key() {
        return "";
    }
}
