/*
 * An RGBImageFilter that replaces every pixel of one exact opaque colour with another. swapColors
 * applies it to an image's source through comp and waits until the result has loaded.
 */
package quabenex;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class SwapColorFilter extends RGBImageFilter{

  private int srcCol,dstCol;
  public  int filterRGB(int x, int y, int rgb){

    if(rgb == srcCol)
      return dstCol;
    return rgb;
  }

   public SwapColorFilter(int src,int dst){
     // Keeps the RGB bits and forces full alpha, e.g. 0x123456 becomes 0xFF123456; filterRGB
     // compares the whole ARGB int, so only fully opaque pixels match.
     src = src & 0xFFFFFF;
     dst = dst & 0xFFFFFF;
     src|=0xFF000000;
     dst|=0xFF000000;
     srcCol = src;
     dstCol = dst;
     // filterRGB ignores x and y, so it may be applied to palette entries instead of to each
     // pixel.
     canFilterIndexColorModel=true;
   }



  public static void waitForImage(Component comp,Image i){
    MediaTracker t = new MediaTracker(comp);
    t.addImage(i,0);
    try {
      t.waitForAll();
    }
    catch (InterruptedException ex) { }
  }

  public static Image swapColors(Component comp, Image colImg, int cola,int colb){
    SwapColorFilter colorfilter = new SwapColorFilter(cola,colb);
    Image img = comp.createImage(new FilteredImageSource(colImg.getSource(),colorfilter));
    SwapColorFilter.waitForImage(comp,img);
    return img;
  }

}
