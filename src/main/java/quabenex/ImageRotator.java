/*
 * Reads an image's pixels once in the constructor into vram, a quarter-turned copy. getImage then
 * builds a fresh image from vram through comp on each call.
 */
package quabenex;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageRotator{
  public int vram  [];
  public int xlen;
  public int ylen ;
  private Component comp;

  public ImageRotator(Image img,Component comp){
    this.comp = comp;
      waitForImage(img);
      xlen = img.getWidth(null);
      ylen = img.getHeight(null);
    vram =  new int[xlen*ylen];
    int [] ram = new int[xlen*ylen];
    PixelGrabber pg = new PixelGrabber(img,0,0,xlen,ylen,ram,0,xlen);
    try {
      pg.grabPixels();
    }
    catch (InterruptedException ex) { }
      // rotate 90 degrees counter-clockwise (assumes a square image)
      for(int y = 0 ; y < ylen ;y++){
      for(int x = 0 ; x < xlen ;x++){
          // Example with xlen=ylen=4: y=0, x=1 reads ram[1*4+3]=ram[7], which is row 1, last
          // column.
          vram[y*xlen+x] = ram[x*xlen +(xlen-1-y)];
        }
      }
  }


  public void waitForImage( Image image){

    MediaTracker tracker = new MediaTracker(comp);
    tracker.addImage(image,0);
    try {
      tracker.waitForAll();
    }
    catch (InterruptedException ex) { }
  }


  public Image  getImage(){
    Image  img =  comp.createImage(new MemoryImageSource(xlen,ylen,vram,0,xlen));
    waitForImage(img);
    return img;
  }
}
