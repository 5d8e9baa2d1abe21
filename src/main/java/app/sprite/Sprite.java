/*
 * Plays frame-by-frame animations from packed tables in a SpriteData and draws them as Glyph
 * images. startAction picks an action and resets its step. update advances the step by per-step
 * durations and refreshes the poses array through computePoses. drawPose and drawFrame decode
 * packed entries into glyph draws. Flag bits hold the playback state: 1 freezes the timer, 2 plays
 * backwards, 4 marks the action finished, and 8 holds on the end step instead of looping. A static
 * pool of 15 Actor slots is updated, freed when finished, and drawn by drawAll.
 */
package app.sprite;

import app.Glyph;
import app.data.GameData;
import game.Renderable;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite implements Renderable {

   private SpriteData data;

   public int actionId;

   private int frameTimer;

   public int sequenceIndex;

   private int waitTicks;

   private int facing;

   /**
    * Twelve values rebuilt by computePoses from the current frame's two four-value records; slots
    * 0, 2, 4, 6, 8, 9 and 10 take horizontal values, which flip with facing, and slots 1, 3, 5, 7
    * and 11 take vertical ones.
    */
   public short[] poses = new short[12];

   private int flags;

   /**
    * Shared scratch records returned by loadPoseParts: selector 1 fills bufferB and selector 2
    * fills bufferA, so a result must be read before the next call with the same selector.
    */
   private static short[] bufferA = new short[4];

   private static short[] bufferB = new short[4];

   /**
    * Fixed slots filled by allocActor and emptied by drawAll; a null entry is a free slot.
    */
   public static Actor[] pool = new Actor[15];

   public Sprite() {
   }

   public Sprite(SpriteData data) {
      this.data = data;
   }

   public final void setActionId(int id) {
      this.actionId = id;
   }

   public final void setSequenceIndex(int seq) {
      this.sequenceIndex = seq;
   }

   public final int getSequenceIndex() {
      return this.sequenceIndex;
   }

   public final int getFrameTimer() {
      return this.frameTimer;
   }

   /**
    * ORs the bits in and never clears any; hasFlags is true only when every bit of its argument is
    * set.
    */
   public final void setFlags(int f) {
      this.flags |= f;
   }

   public final boolean hasFlags(int f) {
      return (this.flags & f) == f;
   }

   public final void clearFlags(int f) {
      this.flags &= ~f;
   }

   public final void reset() {
      // 15 clears all four flag bits, so a reused sprite starts forward, unfrozen and unfinished.
      this.clearFlags(15);
      this.frameTimer = 0;
      this.sequenceIndex = 0;
      this.waitTicks = 0;
      this.facing = 0;
   }

   /**
    * A negative id returns false and changes nothing. Backward playback starts at the last step,
    * sequenceLengths[id] - 1. A frozen sprite gets timer -1, which is below every step threshold
    * (duration times 3, never negative), so a normal update never steps it.
    */
   public final boolean startAction(int actionId) {
      if (actionId < 0) {
         return false;
      } else {
         this.actionId = actionId;
         if (this.hasFlags(2)) {
            this.sequenceIndex = this.data.sequenceLengths[this.actionId] - 1;
         } else {
            this.sequenceIndex = 0;
         }

         if (this.hasFlags(1)) {
            this.frameTimer = -1;
         } else {
            this.frameTimer = 0;
         }

         // Clearing the finished bit keeps drawAll from freeing a sprite that has just been
         // restarted.
         this.clearFlags(4);
         this.computePoses();
         return true;
      }
   }

   private void computePoses() {
      short[] partsA = this.loadPoseParts((byte)1, this.actionId, this.sequenceIndex);
      short[] partsB = this.loadPoseParts((byte)2, this.actionId, this.sequenceIndex);
      this.setPose(1, partsA[1]);
      this.setPose(3, partsA[3]);
      this.setPose(5, partsB[1]);
      this.setPose(7, partsB[3]);
      // + binds tighter than >>, so this is the rounded-down average of the two values.
      this.setPose(11, partsA[1] + partsA[3] >> 1);
      // Facing left mirrors the horizontal values
      if (this.facing == -1) {
         // Mirroring swaps the left and right values as well as negating them, so a span from -4
         // to 10 becomes -10 to 4, and slot 10 becomes -((10 + -4) >> 1) = -3.
         this.setPose(0, -partsA[2]);
         this.setPose(2, -partsA[0]);
         this.setPose(4, -partsB[2]);
         this.setPose(6, -partsB[0]);
         this.setPose(8, -partsA[2]);
         this.setPose(9, -partsA[0]);
         this.setPose(10, -(partsA[2] + partsA[0] >> 1));
      } else {
         this.setPose(0, partsA[0]);
         this.setPose(2, partsA[2]);
         this.setPose(4, partsB[0]);
         this.setPose(6, partsB[2]);
         this.setPose(8, partsA[2]);
         this.setPose(9, partsA[0]);
         this.setPose(10, partsA[2] + partsA[0] >> 1);
      }
   }

   private void setPose(int i, int x) {
      this.poses[i] = (short)x;
   }

   public final void setFacing(int f) {
      this.facing = f;
   }

   public final int getFacing() {
      return this.facing;
   }

   private short[] loadPoseParts(byte which, int actionId, int seq) {
      // Each step takes two shorts in frameTable, starting at actionOffsets[actionId]; the first
      // short holds the frame number in its low 10 bits and the duration in bits 10-14.
      int frame = this.data.frameTable[this.data.actionOffsets[actionId] + (seq << 1)] & 1023;
      int offset;
      switch (which) {
         case 1:
            // partIndices has two bytes per frame, one per record set; the unsigned byte times 4
            // is where a four-value record starts, so byte 3 reads poseA[12..15].
            offset = (this.data.partIndices[frame << 1] & 255) << 2;
            System.arraycopy(this.data.poseA, offset, bufferB, 0, 4);
            return bufferB;
         case 2:
            offset = (this.data.partIndices[(frame << 1) + 1] & 255) << 2;
            System.arraycopy(this.data.poseB, offset, bufferA, 0, 4);
            return bufferA;
         default:
            return null;
      }
   }

   public final void drawPose(Graphics gc, int actionId, int sequenceIndex, int x, int y, boolean mirror, short[] pose) {
      short[] source = pose == null ? this.data.defaultPose : pose;

      for (int part = 0; part < this.data.partCount; part++) {
         // Each pose entry (defaultPose when pose is null) packs a variant in its high byte and a
         // parameter in its low byte; variant 0 keeps the base part, variant n picks
         // partVariants[part][n - 1], and the chosen part is then copied from the base part using
         // the parameter.
         int variant = source[part] >> 8 & 255;
         int param = source[part] & 255;
         this.data.currentParts[part] = variant == 0 ? this.data.baseParts[part] : this.data.partVariants[part][variant - 1];
         SpriteData.parts[this.data.currentParts[part]].copyFrom(SpriteData.parts[this.data.baseParts[part]], param);
      }

      int frame = this.data.frameTable[this.data.actionOffsets[actionId] + (sequenceIndex << 1)] & 1023;

      for (int i = 0; i < this.data.frameSpriteCount[frame]; i++) {
         int entry = this.data.frameStart[frame] + i;
         // frameData packs each entry as glyphRefs index in bits 18-27, dx in bits 9-17, dy in
         // bits 0-8 and a transform code in bits 28-30.
         int ref = this.data.frameData[entry] >> 18 & 1023;
         int dx = this.data.frameData[entry] >> 9 & 511;
         int dy = this.data.frameData[entry] & 511;
         int transform = this.data.frameData[entry] >> 28 & 7;
         // Sign-extend the 9-bit offsets
         if ((dx & 256) != 0) {
            // For example, dx 0x1F0 (496) has bit 256 set and becomes -16.
            dx |= -512;
         }

         if ((dy & 256) != 0) {
            dy |= -512;
         }

         // glyphRefs holds the glyph set in its high 16 bits and the image index in its low 16; an
         // entry with no glyph is skipped.
         Glyph glyph = this.data.getGlyph(this.data.glyphRefs[ref] >> 16 & 0xFFFF);
         int glyphIndex = this.data.glyphRefs[ref] & 0xFFFF;
         if (glyph != null) {
            if (mirror) {
               // Map each transform to its horizontally mirrored counterpart
               transform = transform == 0 ? 4
                  : (transform == 4 ? 0 : (transform == 2 ? 5 : (transform == 5 ? 2 : (transform == 1 ? 6 : (transform == 3 ? 7 : transform)))));
               // Subtracting the extent puts the glyph's far edge, not its near edge, at the
               // negated offset: dx 4 with width 10 gives -14. For codes 6 and 7, the height is
               // used as the horizontal extent.
               if (transform != 6 && transform != 7) {
                  dx = -dx - glyph.getWidth(glyphIndex);
               } else {
                  dx = -dx - glyph.getHeight(glyphIndex);
               }
            }

            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            glyph.draw(gc, glyphIndex, x + dx, y + dy, 20, transform);
            // Resets the clip to the full 240 by 320 area after each glyph.
            gc.setClip(0, 0, 240, 320);
         }
      }
   }

   /**
    * Uses the same decoding as drawPose, but with no part selection and no clip reset; the given
    * id indexes frameStart and frameSpriteCount directly.
    */
   public final void drawFrame(Graphics gc, int actionId, int x, int y, boolean mirror) {
      for (int i = 0; i < this.data.frameSpriteCount[actionId]; i++) {
         int entry = this.data.frameStart[actionId] + i;
         int ref = this.data.frameData[entry] >> 18 & 1023;
         int dx = this.data.frameData[entry] >> 9 & 511;
         int dy = this.data.frameData[entry] & 511;
         int transform = this.data.frameData[entry] >> 28 & 7;
         if ((dx & 256) != 0) {
            dx |= -512;
         }

         if ((dy & 256) != 0) {
            dy |= -512;
         }

         Glyph glyph = this.data.getGlyph(this.data.glyphRefs[ref] >> 16 & 0xFFFF);
         int glyphIndex = this.data.glyphRefs[ref] & 0xFFFF;
         if (glyph == null) {
            continue;
         }

         if (mirror) {
            transform = transform == 0 ? 4
               : (transform == 4 ? 0 : (transform == 2 ? 5 : (transform == 5 ? 2 : (transform == 1 ? 6 : (transform == 3 ? 7 : transform)))));
            if (transform != 6 && transform != 7) {
               dx = -dx - glyph.getWidth(glyphIndex);
            } else {
               dx = -dx - glyph.getHeight(glyphIndex);
            }
         }

         glyph.draw(gc, glyphIndex, x + dx, y + dy, 20, transform);
      }
   }

   /**
    * True when the second short of the given step is nonzero.
    */
   public final boolean isPartPresent(int actionId, int frame) {
      short entry = this.data.frameTable[this.data.actionOffsets[actionId] + ((frame << 1) + 1)];
      return entry != 0;
   }

   /**
    * Runs once per tick. The timer grows by 3 unless the sprite is frozen, and the step advances
    * once the timer reaches the step's duration times 3, so a duration of 5 advances on the fifth
    * call. A frozen sprite is flagged finished on each call instead.
    */
   public final void update() {
      if (this.actionId >= 0) {
         if (!this.hasFlags(2)) {
            if (!this.hasFlags(1)) {
               this.frameTimer += 3;
            } else {
               this.setFlags(4);
            }

            if (this.data == null || this.data.actionOffsets == null) {
               return;
            }

            short offset = this.data.actionOffsets[this.actionId];

            try {
               if (this.frameTimer < (this.data.frameTable[offset + (this.sequenceIndex << 1)] >> 10 & 31) * 3) {
                  return;
               }

               this.waitTicks = 0;
            } catch (Exception e) {
               e.printStackTrace();
               System.out.println("***m_actionID=" + this.actionId);
               System.out.println("m_actionSequenceID =" + this.sequenceIndex);
               System.out.println("offset =" + offset);
               System.out.println("count=" + this.data.sequenceLengths[this.actionId]);
            }

            this.frameTimer = 0;
            this.sequenceIndex++;
            if (this.sequenceIndex < this.data.sequenceLengths[this.actionId]) {
               this.computePoses();
               return;
            }

            // Passing the last step marks the action finished. With flag 8 the sprite stays on
            // that step; otherwise it loops to step 0. The finished bit stays set either way, so
            // drawAll frees it even when it loops.
            this.setFlags(4);
            if (this.hasFlags(8)) {
               this.sequenceIndex--;
               return;
            }

            this.sequenceIndex = 0;
            this.computePoses();
         } else {
            if (!this.hasFlags(1)) {
               this.frameTimer += 3;
            } else {
               this.setFlags(4);
            }

            short offset = this.data.actionOffsets[this.actionId];

            try {
               if (this.frameTimer < (this.data.frameTable[offset + (this.sequenceIndex << 1)] >> 10 & 31) * 3) {
                  return;
               }

               this.waitTicks = 0;
            } catch (Exception e) {
               e.printStackTrace();
               System.out.println("***m_actionID=" + this.actionId + "$m_actorID==");
               System.out.println("m_actionSequenceID =" + this.sequenceIndex);
               System.out.println("offset =" + offset);
               System.out.println("count=" + this.data.sequenceLengths[this.actionId]);
            }

            this.frameTimer = 0;
            // Backward playback runs down to step 0, then holds there (flag 8) or wraps to the
            // last step.
            this.sequenceIndex--;
            if (this.sequenceIndex >= 0) {
               this.computePoses();
               return;
            }

            this.setFlags(4);
            if (this.hasFlags(8)) {
               this.sequenceIndex++;
               return;
            }

            this.sequenceIndex = this.data.sequenceLengths[this.actionId] - 1;
            this.computePoses();
         }
      }
   }

   /**
    * Fills the first empty slot with a new Actor built on GameData.animations[30] and returns it;
    * returns null when all 15 slots are taken.
    */
   public static Actor allocActor(int actorType) {
      for (int i = 0; i < pool.length; i++) {
         if (pool[i] == null) {
            pool[i] = new Actor(GameData.animations[30]);
            return pool[i];
         }
      }

      return null;
   }

   /**
    * Each live slot is updated before it is drawn, so an actor whose update flags it finished is
    * reset and freed without being drawn on that call.
    */
   public static void drawAll(Graphics gc) {
      for (int i = 0; i < pool.length; i++) {
         if (pool[i] != null) {
            pool[i].update();
            if (pool[i].hasFlags(4)) {
               pool[i].reset();
               pool[i] = null;
            }

            if (pool[i] != null) {
               pool[i].draw(gc, null);
            }
         }
      }
   }
}
