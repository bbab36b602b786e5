package com.vansuita.pickimage;

/** Stand-in for the PickImage library (not served by the registry): how the picker looks and sizes. */
public class PickSetup {
    String title = "Choose";
    String cancelText = "Cancel";
    boolean flip;
    int imageSize = 300;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }
}
