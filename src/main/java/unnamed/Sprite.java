/*
 * Gives an entity a position, velocity and box, and draws its current animation frame from
 * sprite-sheet parts. Subclasses supply a lookup chain: getSequenceRow(phase) plus getFacing gives
 * a row, and getFrameId maps that row to a frame. getFrameParts then lists the frame's parts in
 * groups of four, and getPartData and getFrameImage give each part's clip and image. The three
 * paint methods share this chain and differ only in the anchor point and the drawing routine. The
 * collision tests treat the sprite as a box centred on x whose bottom edge is y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite extends Entity {
   public static byte idleFrameTicks = 2;
   public byte flags = 0;
   /**
    * Position history written by pushHistory, with the newest entry in lastX/lastY and the oldest
    * in lastX4/lastY4.
    */
   public int lastX;
   public int lastY;
   public int lastX2;
   public int lastY2;
   public int lastX3;
   public int lastY3;
   public int lastX4;
   public int lastY4;

   /**
    * Fills the shared rect array with left, top, width and height, centred on x and standing on y,
    * using the next position when isMove adds dx and dy. Example: x 100, y 200, width 30, height
    * 40 gives 85, 160, 30, 40. The same array is returned on every call, so a later call
    * overwrites what an earlier caller holds.
    */
   public int[] getBounds(boolean isMove) {
      int bx = isMove ? this.x + this.dx : this.x;
      int by = isMove ? this.y + this.dy : this.y;
      this.rect[0] = bx - (this.width >> 1);
      this.rect[1] = by - this.height;
      this.rect[2] = this.width;
      this.rect[3] = this.height;
      return this.rect;
   }

   /**
    * Applies one step of velocity, the same position that getBounds(true) predicts.
    */
   public void move() {
      this.x += this.dx;
      this.y += this.dy;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /**
    * Keeps status and currentStatus equal; status also picks the facing row in getFacing.
    */
   public final void setStatus(int status) {
      this.status = status;
      this.currentStatus = status;
   }

   /**
    * Mirror mode read by the paint methods, which handle 0 to 3; 0 by default.
    */
   public int getMirror() {
      return 0;
   }

   /**
    * The paint methods pass the sequence row plus facing and use the absolute value of the result,
    * so its sign has no effect there.
    */
   public abstract short getFrameId(int row);

   /**
    * Parts come in groups of four: image id, clip id, x offset and y offset. The signs of the two
    * ids pick the transform through getQuadrant. getFrameImage gets the absolute image id, while
    * getPartData receives both ids with their signs.
    */
   public abstract short[] getFrameParts(int frameId);

   /**
    * The returned clip is x, y, width and height in the image; width and height also shift
    * mirrored parts in the paint methods.
    */
   public abstract short[] getPartData(int clipId, int imageId);

   public abstract Image getFrameImage(int imageId);

   /**
    * The result is a base row; getFacing adds 0 to 2 to it.
    */
   public abstract int getSequenceRow(int phase);

   /**
    * Encodes two signs as 0 to 3, with zero counting as non-negative. Both non-negative gives 0,
    * only dy negative gives 1, only dx negative gives 2, and both negative gives 3; for example, 5
    * and -2 give 1.
    */
   public static final int getQuadrant(int dx, int dy) {
      return dx >= 0 && dy >= 0 ? 0 : (dx >= 0 && dy < 0 ? 1 : (dx < 0 && dy >= 0 ? 2 : 3));
   }

   /**
    * Anchors the frame at the camera-mapped position and draws nothing when type is negative. An
    * exception during lookup or drawing is printed with frame and type and ends the call, so parts
    * already drawn stay on screen.
    */
   public final void paint(Graphics g) {
      int transform = 0;

      int drawX;
      int drawY;
      try {
         if (this.type >= 0) {
            drawX = 0;
            drawY = 0;
            short[] parts = this.getFrameParts(Math.abs(this.getFrameId(this.getSequenceRow(this.phase) + this.getFacing())));

            for(int i = 0; i < parts.length >> 2; ++i) {
               short[] part = this.getPartData(parts[(i << 2) + 1], parts[i << 2]);
               Image image = this.getFrameImage(Math.abs(parts[i << 2]));
               // getMirror selects the mirroring. Case 1 flips the x offset and subtracts the clip
               // width, and case 2 does the same vertically. The signs passed to getQuadrant are
               // flipped to match. A type outside 0..3 reuses the previous part's position and
               // transform.
               switch(this.getMirror()) {
               case 0:
                  transform = getQuadrant(parts[i << 2], parts[(i << 2) + 1]);
                  drawX = Camera.toScreenX(this.x) + parts[i * 4 + 2];
                  drawY = Camera.toScreenY(this.y) + parts[i * 4 + 3];
                  break;
               case 1:
                  transform = getQuadrant(parts[i << 2], -parts[(i << 2) + 1]);
                  drawX = Camera.toScreenX(this.x) - parts[i * 4 + 2] - part[2];
                  drawY = Camera.toScreenY(this.y) + parts[i * 4 + 3];
                  break;
               case 2:
                  transform = getQuadrant(-parts[i << 2], parts[(i << 2) + 1]);
                  drawX = Camera.toScreenX(this.x) + parts[i * 4 + 2];
                  drawY = Camera.toScreenY(this.y) - parts[i * 4 + 3] - part[3];
                  break;
               case 3:
                  transform = getQuadrant(-parts[i << 2], -parts[(i << 2) + 1]);
                  drawX = Camera.toScreenX(this.x) + parts[i * 4 + 2] - part[2];
                  drawY = Camera.toScreenY(this.y) - parts[i * 4 + 3] - part[3];
               }

               ResourceLoader.drawTransformed(g, part[0], part[1], part[2], part[3], drawX, drawY, transform, image, false);
            }
            return;
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer(" paint er : ").append(e).append(" status :").append(this.frame).append(" type :").append(this.type).toString());
         return;
      }

   }

   /**
    * Same drawing as paint, but x and y are used as screen coordinates without Camera.
    */
   public final void paintWithOffset(Graphics g) {
      int step = 0;

      int drawX;
      int drawY;
      try {
         if (this.type >= 0) {
            drawX = 0;
            drawY = 0;
            int transform = 0;
            // step records how far the call got: 1 before the frame lookup, 2 after it, 3 to 5 per
            // part and 888 before drawing. Its value is printed if an exception occurs.
            step = 1;
            short[] parts = this.getFrameParts(Math.abs(this.getFrameId(this.getSequenceRow(this.phase) + this.getFacing())));
            step = 2;

            for(int i = 0; i < parts.length >> 2; ++i) {
               step = 3;
               short[] part = this.getPartData(parts[(i << 2) + 1], parts[i << 2]);
               step = 4;
               Image image = this.getFrameImage(Math.abs(parts[i << 2]));
               step = 5;
               switch(this.getMirror()) {
               case 0:
                  transform = getQuadrant(parts[i << 2], parts[(i << 2) + 1]);
                  drawX = this.x + parts[i * 4 + 2];
                  drawY = this.y + parts[i * 4 + 3];
                  break;
               case 1:
                  transform = getQuadrant(parts[i << 2], -parts[(i << 2) + 1]);
                  drawX = this.x - parts[i * 4 + 2] - part[2];
                  drawY = this.y + parts[i * 4 + 3];
                  break;
               case 2:
                  transform = getQuadrant(-parts[i << 2], parts[(i << 2) + 1]);
                  drawX = this.x + parts[i * 4 + 2];
                  drawY = this.y - parts[i * 4 + 3] - part[3];
                  break;
               case 3:
                  transform = getQuadrant(-parts[i << 2], -parts[(i << 2) + 1]);
                  drawX = this.x + parts[i * 4 + 2] - part[2];
                  drawY = this.y - parts[i * 4 + 3] - part[3];
               }

               step = 888;
               ResourceLoader.drawTransformed(g, part[0], part[1], part[2], part[3], drawX, drawY, transform, image, false);
            }

            return;
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer(String.valueOf(step)).append("  ").append(this.type).append(" paintRealOffset fight paint er : ").append(e).toString());
         return;
      }

   }

   /**
    * Anchors the frame at offsetX and offsetY, ignoring the sprite's own position, and draws
    * through Painter.draw with delay passed along. Painter takes the image before the transform,
    * unlike drawTransformed.
    */
   public final void paintDelayed(Graphics g, int offsetX, int offsetY, int delay) {
      int transform = 0;

      int drawX;
      int drawY;
      try {
         if (this.type >= 0) {
            drawX = 0;
            drawY = 0;
            short[] parts = this.getFrameParts(Math.abs(this.getFrameId(this.getSequenceRow(this.phase) + this.getFacing())));

            for(int i = 0; i < parts.length >> 2; ++i) {
               short[] part = this.getPartData(parts[(i << 2) + 1], parts[i << 2]);
               Image image = this.getFrameImage(Math.abs(parts[i << 2]));
               switch(this.getMirror()) {
               case 0:
                  transform = getQuadrant(parts[i << 2], parts[(i << 2) + 1]);
                  drawX = offsetX + parts[i * 4 + 2];
                  drawY = offsetY + parts[i * 4 + 3];
                  break;
               case 1:
                  transform = getQuadrant(parts[i << 2], -parts[(i << 2) + 1]);
                  drawX = offsetX - parts[i * 4 + 2] - part[2];
                  drawY = offsetY + parts[i * 4 + 3];
                  break;
               case 2:
                  transform = getQuadrant(-parts[i << 2], parts[(i << 2) + 1]);
                  drawX = offsetX + parts[i * 4 + 2];
                  drawY = offsetY - parts[i * 4 + 3] - part[3];
                  break;
               case 3:
                  transform = getQuadrant(-parts[i << 2], -parts[(i << 2) + 1]);
                  drawX = offsetX + parts[i * 4 + 2] - part[2];
                  drawY = offsetY - parts[i * 4 + 3] - part[3];
               }

               Painter.draw(g, part[0], part[1], part[2], part[3], drawX, drawY, delay, image, transform);
            }
            return;
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer("      delayPaint delayPaint e").append(e).toString());
         return;
      }

   }

   /**
    * Each call shifts the four stored positions by one slot, drops the oldest and records the
    * current position.
    */
   public void pushHistory() {
      this.lastX4 = this.lastX3;
      this.lastY4 = this.lastY3;
      this.lastX3 = this.lastX2;
      this.lastY3 = this.lastY2;
      this.lastX2 = this.lastX;
      this.lastY2 = this.lastY;
      this.lastX = this.x;
      this.lastY = this.y;
   }

   /**
    * status 0 gives 0, status 1 gives 1, statuses 2 and 3 share 2, and anything else falls back to
    * 0. Added to getSequenceRow's row, this picks one of three neighbouring rows.
    */
   public final int getFacing() {
      switch(this.status) {
      case 0:
         return 0;
      case 1:
         return 1;
      case 2:
      case 3:
         return 2;
      default:
         return 0;
      }
   }

   /**
    * Tests a box laid out as in getBounds against the full body at the current position.
    */
   public final boolean collides(int[] box) {
      return this.overlaps(box, this.width, this.height);
   }

   public final boolean collidesWith(int[] box, int x, int y) {
      return this.overlapsAt(box, this.width, this.height, x, y);
   }

   /**
    * Same test, but using hitHeight in place of height, so only the hitHeight pixels just above y
    * count.
    */
   public final boolean collidesHitBox(int[] box) {
      return this.overlaps(box, this.width, this.hitHeight);
   }

   /**
    * box is left, top, width, height. The span from the leftmost left edge to the other shape's
    * right edge must be shorter than the two widths added, and the same holds vertically. Example:
    * sprite x 100, w 30 spans 85 to 115. A box at 110 of width 20 gives 130 - 85 = 45 < 50, which
    * overlaps. At 115 the span is 50, not less than 50, so touching edges do not count.
    */
   public final boolean overlaps(int[] box, int w, int h) {
      int left;
      int right;
      if(box[0] < this.x - (w >> 1)) {
         left = box[0];
         right = this.x + (w >> 1);
      } else {
         left = this.x - (w >> 1);
         right = box[0] + box[2];
      }

      int top;
      int bottom;
      // Vertically the sprite spans y - h to y, so y is its bottom edge.
      if(box[1] < this.y - h) {
         top = box[1];
         bottom = this.y;
      } else {
         top = this.y - h;
         bottom = box[1] + box[3];
      }

      return right - left < box[2] + w && bottom - top < box[3] + h;
   }

   /**
    * Same test as overlaps, but at the given position instead of the sprite's own. Here left and
    * right are the start and end of the horizontal span, and top and bottom those of the vertical
    * span.
    */
   public final boolean overlapsAt(int[] box, int w, int h, int x, int y) {
      int left;
      int right;
      if(box[0] < x - (w >> 1)) {
         left = box[0];
         right = x + (w >> 1);
      } else {
         left = x - (w >> 1);
         right = box[0] + box[2];
      }

      int bottom;
      int top;
      // y is the bottom edge of the tested position, as in overlaps.
      if(box[1] < y - h) {
         top = box[1];
         bottom = y;
      } else {
         top = y - h;
         bottom = box[1] + box[3];
      }

      return right - left < box[2] + w && bottom - top < box[3] + h;
   }
}
