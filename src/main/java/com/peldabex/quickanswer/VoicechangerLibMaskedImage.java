/*
 * Scales a bitmap to cover a target size while keeping its aspect ratio, centers it, and keeps
 * only the pixels inside the popup mask drawable.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.peldabex.R;

public class VoicechangerLibMaskedImage {
	
	public static Bitmap getRoundedBitmap(Bitmap source,
				Context context, int requiredWidth, int requiredHeight) {
		int sw = source.getWidth();
		int sh = source.getHeight();
		float factorW = (float)requiredWidth / (float)sw;
		float factorH = (float)requiredHeight / (float)sh;
		// The larger factor makes both sides cover the target. Example: a 100x50 source for 60x60
		// gives factors 0.6 and 1.2, so 120x60, paddingX 30, drawn from -30 to 90 with the sides
		// cropped.
		float factor = factorW > factorH ? factorW : factorH;
		int neww = (int)((float)sw * factor);
		int newh = (int)((float)sh * factor);
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, requiredWidth, requiredHeight);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);		
			// Draw the mask shape
	        Drawable maskDrawble = context.getResources().getDrawable(R.drawable.popup_mask);
			maskDrawble.setBounds(rect);
			maskDrawble.draw(canvas);
			int paddingX = (neww - requiredWidth) / 2;
			int paddingY = (newh - requiredHeight) / 2;
			Rect srcRect1 = new Rect(0, 0, neww, newh);
			Rect dstRect1 = new Rect(-paddingX, -paddingY, neww - paddingX, newh - paddingY);
	        // SRC_IN keeps the photo only where the mask drew pixels, giving the mask's shape.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        Bitmap resizedBitmap = Bitmap.createScaledBitmap(source, neww, newh, true);
			canvas.drawBitmap(resizedBitmap, srcRect1, dstRect1, paint);
		} catch (NullPointerException e) {
			
		} catch (OutOfMemoryError o) {
			// On out-of-memory the partly drawn bitmap is discarded.
			output = null;
		}
		// Returns null if memory runs out, so callers must handle a null result.
		return output;
	}
}
