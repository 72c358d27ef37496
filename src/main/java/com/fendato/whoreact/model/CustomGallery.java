/*
 * Public-field holder for one gallery entry: its path, a selection flag, an id and two type codes,
 * and its width and height. The defaults are an empty id, type codes of 1 and a size of 0.
 */
package com.fendato.whoreact.model;

public class CustomGallery {
    public String sdcardPath;

    public boolean isSeleted = false;
    public String id = "";
    public int FileType = 1;
    public int FileFormatType = 1;
    public int Width = 0;
    public int Height = 0;

    public String Tittle;
}
