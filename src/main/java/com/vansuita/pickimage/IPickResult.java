package com.vansuita.pickimage;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * <p/>
 * Compressed Image Picker
 */

public class IPickResult {

    //Interface - Use to get Bitmap
    public interface IPickResultBitmap {
        /**
         * This has the same method name as the Uri variant, so a class implementing both gets two
         * overloads told apart by parameter type.
         */
        void onPickImageResult(Bitmap bitmap);
    }

    //Interface - Use to get Uri
    public interface IPickResultUri {
        void onPickImageResult(Uri uri);
    }

    //Interface - Use to know if there was an error.
    public interface IPickError {
        void onPickError(Exception ex);
    }

    public interface IPickClick{

        void onCameraClick();
        void onGaleryClick();
    }
}
