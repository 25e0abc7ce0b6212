/*
 * Frees a bitmap's pixel memory if it is not null, swallowing any exception recycle() throws.
 */
package com.melvozo.miaosi.Utils;

import android.graphics.Bitmap;

public class BitmapRecycle
{

    public static void myRecycle(Bitmap b)
    {
        if (b != null)
        {
            try
            {
                b.recycle();
            } catch (Exception e)
            {

            }

        }
    }

}
