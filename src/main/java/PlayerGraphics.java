/*
 * Draws one animated player sprite at a centre point. It paints a shirt-coloured band and a
 * shorts-coloured band behind the frame image, then draws an overlay image at a fixed offset. It
 * also looks up per-frame ball offsets, falling back to zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerGraphics {
   private Image img[][];
   private Image ovrly[];
   private int blOffsts[][][];
   public int minSclFP, mvsNfrms[];
   public int width, height;
   private int halfWidth, halfHeight;
   private int jHeight, ovrlyX, ovrlyY;

   public PlayerGraphics(Image img[][], Image ovrly[], int mvsNfrms[], int ovrlyX, int ovrlyY, int jHeight, int scale, int blOffsts[][][], RugbyPitch pitch) {
      this.img = img;
      this.ovrly = ovrly;
      this.mvsNfrms = mvsNfrms;
      int maxFrm = 0;
      for (int m = 0; m < this.mvsNfrms.length; m++) {
         if (this.mvsNfrms[m] > maxFrm) {
            maxFrm = this.mvsNfrms[m];
         }
      }
      maxFrm++;
      this.width = this.img[0][0].getWidth();
      this.height = this.img[0][0].getHeight();
      this.halfWidth = this.width / 2;
      this.halfHeight = this.height / 2;
      this.jHeight = jHeight;
      this.ovrlyX = ovrlyX;
      this.ovrlyY = ovrlyY;
      this.blOffsts = blOffsts;
      // The sprite width is shifted into 16.16 fixed point before being combined with scale
      // through RugbyPitch.mul.
      this.minSclFP = RugbyPitch.mul(this.width << 16, scale);
   }

   public int[] getBallOffsets(int mve, int frm) {
      // Only upper bounds are checked. Any move or frame past the table yields a fresh {0, 0}.
      if ((mve < this.blOffsts.length) && (frm < this.blOffsts[mve].length)) {
         return this.blOffsts[mve][frm];
      } else {
         return new int[]{0, 0};
      }
   }

   public void drawFrame(Graphics g, int x, int y, int mve, int frm, int ovr, int shrtCol, int shortsCol) {
      int m = mve;
      int f = frm;
      // An unknown move falls back to move 0, frame 0. The frame check below then uses m, so it
      // tests against move 0's entry.
      if (mve >= this.mvsNfrms.length) {
         m = 0;
         f = 0;
      }
      // The entry acts as the last valid frame index, since only frames above it reset to 0.
      if (frm > this.mvsNfrms[m]) {
         f = 0;
      }
      g.setColor(shrtCol);
      // The top jHeight rows take the shirt colour and the remaining height - jHeight rows take
      // the shorts colour. For example, height 20 and jHeight 8 give 8 and 12 rows.
      g.fillRect(x - this.halfWidth, y - this.halfHeight, this.width, this.jHeight);
      g.setColor(shortsCol);
      g.fillRect(x - this.halfWidth, y - this.halfHeight + this.jHeight, this.width, this.height - this.jHeight);
      // The frame is drawn after the fills so that the colours show only through its transparent
      // pixels.
      g.drawImage(this.img[m][f], x - this.halfWidth, y - this.halfHeight, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.ovrly[ovr], x - this.halfWidth + this.ovrlyX, y - this.halfHeight + this.ovrlyY, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * After this call, drawFrame fails when it reads img.
    */
   public void nullify() {
      this.img = null;
   }
}
