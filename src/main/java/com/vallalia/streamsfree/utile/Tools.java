/*
 * Static helpers: a bitmap loader with a map keyed by resource id, and a converter that turns a
 * numeric string into one value per character, using 10 for a decimal point.
 */
package com.vallalia.streamsfree.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class Tools {

	// 스크린 사이즈
	public static int originScreenWidth = 320;
	public static int originScreenHeight = 480;

	public static int style;

	public static HashMap<Integer, Bitmap> bitmapLista = new HashMap<Integer, Bitmap>();

	public static Bitmap loadBitmap(Context cont, int resouce_id) {

		bitmapLista.clear();
		Bitmap bitmap;

		if (bitmapLista.containsKey(resouce_id)) {
			bitmap = bitmapLista.get(resouce_id);

		} else {
			bitmap = BitmapFactory
					.decodeResource(cont.getResources(), resouce_id);
			bitmapLista.put(resouce_id, bitmap);
		}

		return bitmap;
	}

	public static int[] makeNumberToArray(String iNo) {
		int[] arrReturn = new int[iNo.length()];
		for (int i = 0; i < iNo.length(); i++) {
			String strTemp = iNo.substring(i, i+1);
			if (".".equals(strTemp)) {
				arrReturn[i] = 10;
			} else {
				// For example, "3.14" gives {3, 10, 1, 4}, and any other non-digit character makes
				// Integer.valueOf throw NumberFormatException.
				arrReturn[i] = Integer.valueOf(strTemp);
			}
		}
		return arrReturn;
	}
    
}
