/*
 * Treats one image as a grid of equal frames, numbered row by row, and draws one frame at a screen
 * position clipped to the SCREEN_XLEN by SCREEN_YLEN area. Under Java 1.0 it clips through a
 * sub-graphics; otherwise it sets the clip and then restores it.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;

public final class FakeImageArray
{
  private Image image;
  private Component component;
  private int frameW;
  private int frameH;
  private int imageW;
  private int imageH;
  private int nTilesV;
  private int nTilesH;
  private int nFrames;  
  
  public FakeImageArray(Applet applet, String fileName, int width, int height)
  {
      this(applet, applet==null?null:applet.getImage(applet.getDocumentBase(), fileName), width, height);
  }
  
  public FakeImageArray(Component comp,  Image image, int width, int height)
  {
      // A null image leaves every size field at zero.
      if( image==null )return;
      
      this.frameW = width;
      this.frameH = height;
      this.component = comp;
      this.image = image;
      
      // The sizes come from the loaded image, so loading is awaited first; a 128x64 sheet of 32x32
      // frames gives 4 columns, 2 rows and 8 frames.
      waitForImage(this.image);
      this.imageW = this.image.getWidth(null);
      this.imageH = this.image.getHeight(null);
      this.nTilesH = imageW/frameW;      
      this.nTilesV = imageH/frameH;
      this.nFrames = this.nTilesH * this.nTilesV;
  }
  
  private void waitForImage(Image image)
  {
    // Without a component there is nothing to build a MediaTracker on, so it returns without
    // waiting; exceptions while waiting are ignored.
    if( component==null )
        return;
    MediaTracker mt = new MediaTracker(component);
    mt.addImage(image, 0);
    try{ mt.waitForAll(); } catch( Exception ex ){}    
  }
  
  public void drawImage(Graphics g, double x, double y, int frame)
  {
      drawImage(g, (int)x, (int)y, frame); 
  }
  public void drawImage(Graphics g, int sx, int sy, int frame)
  {
      int w = frameW;
      int h = frameH;


      // Frames fully off screen are skipped; ux and uy then trim the hidden left and top, and w
      // and h the right and bottom. For example sx = -10 with w = 32 draws 22 columns starting at
      // x = 0.
      if( sx<=-w )return;
      if( sx>=Arena.SCREEN_XLEN )return;
      if( sy<=-h )return;
      if( sy>=Arena.SCREEN_YLEN )return;

      final boolean  compatMode = Arena.runningJava10;
      
      int ux = 0;
      int uy = 0;

      if( sx<0 )ux = -sx;
      if( sy<0 )uy = -sy;

      if( sy+h>Arena.SCREEN_YLEN )h -= ((sy+h)-Arena.SCREEN_YLEN);      
      if( sx+w>Arena.SCREEN_XLEN )w -=((sx+w)-Arena.SCREEN_XLEN);

      // Frame 6 on a 4-column sheet is column 2, row 1.
      int ix = frame%nTilesH;
      int iy = frame/nTilesH;

      // Java 1.0 has no clip API, so draw through a translated, clipped sub-graphics
      if( compatMode )
      {
         int x = sx+ux;
         int y = sy+uy;
         Graphics cg = g.create(x, y, w-ux, h-uy);
         // The sheet is shifted so that the frame's visible part lands at the sub-graphics origin.
         cg.drawImage(image,  -(ix*frameW)-ux, -(iy*frameH)-uy, null);
         cg.dispose();
      }else
      {// use clip
         Shape s = g.getClip();   // save clip
         g.setClip(sx+ux, sy+uy, w-ux, h-uy);
         g.drawImage(image,  sx-(ix*frameW), sy-(iy*frameH), null);
         g.setClip(s);   // re-set clip
      }
  }

  public Image getImage()
  {
    return this.image;  
  }
  public int getLength()
  {
      return nFrames;
  }
    /**
     * Counts frame columns only, unlike getLength, which counts every frame.
     */
    public int length() {
	return imageW/frameW;
    }
}
