/*
 * Photo file status with folder, file name and a PhotoGallery action; equals compares file names
 * only.
 */
package dkh.beans;

import dkh.idex.PhotoGallery;

public class PhotoStatusBean {
    public String UserFolder;
    public String FileName;
    public PhotoGallery.PHOTO_ACTION Action;

    @Override
    public boolean equals(Object o) {
        PhotoStatusBean other = (PhotoStatusBean) o;
        return this.FileName.equals(other.FileName);
    }
}
