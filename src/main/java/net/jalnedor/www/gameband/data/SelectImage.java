package net.jalnedor.www.gameband.data;

/**
 * The image picked in the gallery grid; the id starts at -1, which matches no MediaStore row.
 */
public class SelectImage {

    /**
     * Callers can compare against -1 to tell that no image has been picked yet; imagePath stays
     * null until set.
     */
    private long imageId = -1;

    private String imagePath;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
