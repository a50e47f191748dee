/*
 * Holds one loaded sheet image and cuts equal-sized frames from it into numbered slots, each slot
 * being an array of Image. extractImages fills or extends a slot, and it returns this so calls can
 * be chained. rotateImages copies a slot into another slot as quarter-turned frames, and getImages
 * hands a slot's array to callers. The constructor waits for the sheet to load before any
 * extraction reads it, and flush releases the stored images.
 */
package quabenex;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageFactory{

  /**
   * Slot ids run from 0 to this value: images has 256 rows, so any id outside 0..255 throws
   * ArrayIndexOutOfBoundsException.
   */
  public final int MAX_IMAGE_ID = 255;
  /**
   * The sheet that extractImages reads from; under one vendor the constructor swaps it for a pixel
   * copy.
   */
  private Image resourceImage;
  private Component comp;
  private Image images[][] = new Image[MAX_IMAGE_ID+1][];



  /**
   * Builds the new array before storing it, so rotate_id and new_id may be the same slot; any
   * earlier contents of new_id are replaced; an empty rotate_id throws via getImages.
   */
  public void rotateImages(int rotate_id, int new_id){
    Image src_iresImages[] = getImages(rotate_id);
    Image new_iresImages[] = new Image[src_iresImages.length];
    for(int i = 0 ; i < src_iresImages.length;i++){
      Trace.out(this,"Rotating image...");
      ImageRotator r  = new ImageRotator(src_iresImages[i],comp);
      new_iresImages[i] = r.getImage();
    }
    images[new_id] = new_iresImages;
  }

  /**
   * Passes no_override as false, so the slot is replaced rather than extended.
   */
  public ImageFactory extractImages(int x, int y, int w, int h, int padding,int num, int id,boolean use_crop){
    return extractImages( x,  y,  w,  h,  padding, num,  id,  use_crop,false);
  }


  /**
   * Frames lie along one row from (x, y), each w by h, stepping w+padding; e.g. x=10, w=16,
   * padding=2, num=3 gives frames at x=10, 28 and 46.
   */
  public ImageFactory extractImages(int x, int y, int w, int h, int padding,int num, int id,boolean use_crop,boolean no_override){
    Trace.out(this,"Extracting image at pos ("+x+", "+y+")...");
    int pos_x = x;
    int pos_y = y;
    Image rc[] =  new Image [num];
    for(int i = 0 ; i < num;i++){
        Trace.out(this,"extracting: "+i);

      Image image;
      if(use_crop){
        CropImageFilter filter = new CropImageFilter(pos_x,pos_y,
          w,h);
        FilteredImageSource source = new
          FilteredImageSource(resourceImage.getSource(), filter);

        image = Toolkit.getDefaultToolkit().createImage(source);
        Trace.out(this,"waiting for image");
        waitForImage(image);

      }
      else{
      image =comp.createImage(w,h);
        Trace.out(this,"waiting for image2");
      waitForImage(image);
        Trace.out(this,"done1");
      // The negative offset shifts the sheet so the wanted frame lands at the origin of the w by h
      // image, which clips the rest.
      image.getGraphics().drawImage(resourceImage,-pos_x,-pos_y,null);
      }

      rc[i]=image;

      // Only x advances, so every frame comes from the same row y.
      pos_x= pos_x +w+padding;
        Trace.out(this,"done2");
    }
    Trace.out(this,"partially done...");
    // When appending, images[id] must already hold an array, otherwise old_images.length throws
    // NullPointerException.
    if(!no_override){
    images[id] = rc;
    }
    else{
      // append the new images to those already stored under this id
      Image old_images[] = images[id];
      Image combined_images[] = new Image[old_images.length+rc.length];
      System.arraycopy(old_images,0,combined_images,0,old_images.length);
      System.arraycopy(rc,0,combined_images,old_images.length,rc.length);
      images[id] = combined_images;
    }

    Trace.out(this,"Done extracting");
    return this;
  }




  /**
   * img.flush() drops any cached image data, and the following wait reloads it before use.
   */
  public ImageFactory(Component comp,Image img){
    Trace.out(this,"new ImageFactory");
    resourceImage = img;
    img.flush();
    this.comp = comp;
    waitForImage(img);
    // For this vendor prefix the pixels are grabbed and rebuilt as a MemoryImageSource, so later
    // crops read from the in-memory copy.
    if(System.getProperty("java.vendor").startsWith("Netscape")){
      Trace.out(this,"Running in netscape, tricking image source");

      // copy the pixels into a memory image source
      int w = img.getWidth(null);
      int h = img.getHeight(null);
      int [] pix1 =  new int[w*h];
      int [] pix2 = new int[w*h];
      PixelGrabber pg = new PixelGrabber(img,0,0,w,h,pix2,0,w);
      try {
        // An interrupt is ignored, so the grabbed pixels may be incomplete.
        Trace.out(this,"Grabbing pixels, result: "+pg.grabPixels());
      }
      catch (InterruptedException ex) { }
      for(int y = 0; y < h ; y++){
        for(int x = 0; x < w ; x++){
          pix1[y*w+x] = pix2[y*w+x];
        }
      }
      resourceImage =
        comp.createImage(new MemoryImageSource(w,h,pix1,0,w));
      waitForImage(resourceImage);

    waitForImage(img);
    }

  }

  /**
   * Blocks until the image finishes loading or fails; every exception is swallowed.
   */
  private void waitForImage( Image image){

    MediaTracker tracker = new MediaTracker(comp);
    tracker.addImage(image,0);
    try {
      tracker.waitForAll();
    }
    catch (Exception ex) { }


  }


  public void flush(){
    flush(true);
  }

  /**
   * With clear true, entries are nulled but the slot arrays stay, so getImages afterwards returns
   * arrays of nulls instead of throwing.
   */
  public void flush(boolean clear){

    Trace.out(this,"Flushing all images...");
    int flush_count = 0;
    for(int i = 0; i < images.length; i++){
      Image imgs[] =  images[i];
      if(imgs==null)continue;

      for(int j  =  0; j < imgs.length ;j++){
        if( imgs[j]!=null){
          imgs[j].flush();
          if(clear){
            imgs[j] = null;
          }
          flush_count++;
        }
      }
    }
    System.gc();
    Trace.out(this,"flushed "+flush_count+" images!");

  }

  /**
   * Returns the stored array itself, so changes made by a caller alter the slot.
   */
  public Image[] getImages(int id){
      if(images[id] == null)
        throw new RuntimeException("No Images at ID "+ id);
      return  images[id];
  }

}
