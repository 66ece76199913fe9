package com.obvitra.enjoybook.storage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableScaler {

	/**
	 * Scales a bitmap-backed drawable to the given size.
	 *
	 * @param image the drawable to scale; must be a BitmapDrawable
	 * @return the scaled drawable, or null if image is null
	 */
    public static BitmapDrawable scaleDrawable(final Drawable image, 
    								int width, int height, final Resources resources) {
        
        BitmapDrawable newImage = null;
       
        if (image != null) {
        	int imageWidth = image.getIntrinsicWidth();
        	int imageHeight = image.getIntrinsicHeight();
        	
        	Matrix matrix = new Matrix();
        	// Factors are target over intrinsic size, e.g. 200x100 scaled to 100x100 gives 0.5 and
        	// 1.0.
        	matrix.postScale((float) width / imageWidth, (float) height / imageHeight);
        	// The cast throws ClassCastException for other drawable types, and the intrinsic size
        	// must fit within the bitmap. The final true turns on filtering for smoother scaling.
        	Bitmap scaledBitmap = Bitmap.createBitmap(((BitmapDrawable) image).getBitmap(),
        				0, 0, imageWidth, imageHeight, matrix, true);        	
            newImage = new BitmapDrawable(resources, scaledBitmap);
        }
        return newImage;  
    }
}
