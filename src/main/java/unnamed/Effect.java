/*
 * Animates effects from static tables indexed by type: sequences maps a state row to frame ids,
 * partLists maps a frame id to a flat list of parts, and partRects holds source rectangles four
 * shorts apiece. An effect is set up by one of the init methods and then drawn once per tick. draw
 * and drawFireBall render each part of the current frame and then advance it. drawOverlay instead
 * draws a number or text that rises and expires. Setting state to idleState marks the effect idle,
 * and an effect made by spawn deals its stored damage once its sequence runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect implements Drawable {
    public int type;
    public boolean reverse;
    public int x;
    public int y;
    /**
     * Row of sequences[type] being played; equal to idleState when the effect is idle, in which
     * case nothing draws or advances.
     */
    public int state;
    public int frame;
    /**
     * 0 draws parts as stored and 1 mirrors them horizontally; any other value draws nothing.
     */
    public int mirror;
    public int dx;
    public int dy;
    public int limitY;
    /**
     * Each part is four shorts: signed image id, signed 1-based rect id, x offset, y offset.
     */
    public static short[][][] partLists = null;
    public static byte[][][] sequences = null;
    public static short[][] partRects = null;
    /**
     * Vertical offset of an overlay, counted down from 16 by drawOverlay until it expires.
     */
    private int offset;
    /**
     * Marker state for an idle effect; the constructor, deactivate and isFinished all compare
     * against it.
     */
    public int idleState = -1;
    private int value;
    /**
     * Overlay style used by drawOverlay: 0 and 1 pick a digit image, 2 draws text; other values
     * draw nothing but still count down.
     */
    private int kind;
    /**
     * Blow that spawn's effect carries, and its monster; -1 once dealt or for none.
     */
    private int hitDamage;
    private int hitTarget = -1;

    public Effect() {
        // Field initializers have already run, so state becomes -1 and a new effect starts idle.
        deactivate();
    }

    public final void init(final int eType, final int x, final int y, final int mirror, final int yOffset, final boolean reverse) {
        // Resetting frame and state restarts the effect at the first frame of row 0.
        this.frame = 0;
        this.state = 0;
        this.type = eType;
        this.x = x;
        this.y = y;
        this.mirror = mirror;
        this.reverse = reverse;
    }

    /**
     * A battle effect aimed at monster target (index in Player.actors): when its sequence ends the
     * monster takes a blow of strength damage (Actor.takeHit).
     */
    public final void spawn(final int eType, final int x, final int y, final int mirror, final int yOffset, final int damage, final int target) {
        init(eType, x, y, mirror, yOffset, false);
        this.hitDamage = damage;
        this.hitTarget = target;
    }

    /**
     * limitY is the y at which drawFireBall stops the fall; dy grows by 2 each tick until then.
     */
    public final void initMoving(final int eType, final int startX, final int startY, final int flip, final int endY, final int velX, final int velY, final int var) {
        this.frame = 0;
        this.state = 0;
        this.type = eType;
        this.x = startX;
        this.y = startY;
        this.limitY = endY;
        this.dx = velX;
        this.dy = velY;
        // mirror is forced to 0, so a falling effect is never drawn mirrored.
        this.mirror = 0;
    }

    /**
     * Starts at the given row rather than row 0; state must be a valid row of sequences[type].
     */
    public final void initAt(final int eType, final int x, final int y, final int state) {
        this.frame = 0;
        this.state = state;
        this.type = eType;
        this.x = x;
        this.y = y;
    }

    /**
     * type is not changed here, since drawOverlay draws from value and kind only.
     */
    public final void initImage(final int x, final int y, final int value, final int kind) {
        this.state = 0;
        this.frame = 0;
        this.x = x;
        this.y = y;
        this.offset = 16;
        this.value = value;
        this.kind = kind;
    }

    public final void drawOverlay(final Graphics graphics) {
        if (this.state != this.idleState) {
            switch (this.kind) {
                case 0: {
                    ResourceLoader.drawNumber(graphics, this.value, this.x, this.y + this.offset, 12, 10, ResourceLoader.pkImages[2]);
                    break;
                }
                case 1: {
                    ResourceLoader.drawNumber(graphics, this.value, this.x, this.y + this.offset, 12, 10, ResourceLoader.pkImages[3]);
                    break;
                }
                case 2: {
                    // The clip is reset to the full 240x320 area before the text is drawn.
                    graphics.setClip(0, 0, 240, 320);
                    ResourceLoader.drawShadowStringColored(graphics, MathUtil.getText(35, 20), this.x, this.y + this.offset, 20, 16777215, 65535);
                    break;
                }
            }
            // offset goes 16, 14, ... 0, so the overlay rises 2 pixels per call and deactivates on
            // the eighth call.
            if (this.offset > -1) {
                this.offset -= 2;
                if (this.offset <= 0) {
                    this.deactivate();
                }
            }
        }
    }

    public final void drawFireBall(final Graphics graphics) {
        try {
            if (this.state != this.idleState) {
                final short[] parts = this.getParts(this.currentFrame());
                // Each part takes four shorts, so a list of 12 shorts holds 3 parts.
                for (int i = 0; i < parts.length >> 2; ++i) {
                    final short[] rect = this.getRect(parts[(i << 2) + 1]);
                    final Image image = this.getImage(Math.abs(parts[i << 2]));
                    switch (this.mirror) {
                        case 0: {
                            ResourceLoader.drawTransformed(graphics, rect[0], rect[1], rect[2], rect[3], Camera.toScreenX(this.x) + parts[i * 4 + 2], Camera.toScreenY(this.y) + parts[i * 4 + 3], flipCode(parts[i << 2], parts[(i << 2) + 1]), image, false);
                            break;
                        }
                        case 1: {
                            // Mirrored parts are placed left of x: with offset 5 and rect width 10
                            // at screen x 100 the part starts at 85, and negating the rect id
                            // swaps flip codes 0 and 1, and 2 and 3.
                            ResourceLoader.drawTransformed(graphics, rect[0], rect[1], rect[2], rect[3], Camera.toScreenX(this.x) - parts[i * 4 + 2] - rect[2], Camera.toScreenY(this.y) + parts[i * 4 + 3], flipCode(parts[i << 2], -parts[(i << 2) + 1]), image, false);
                            break;
                        }
                    }
                }
                // The frame is advanced before the state logic below, so the check in state 1 sees
                // the new frame.
                this.advanceFrame();
                switch (this.state) {
                    case 0: {
                        // State 0 falls with gravity: dx and dy are applied each tick until y
                        // reaches limitY, then the effect switches to state 1 with a camera shake.
                        if (this.y < this.limitY) {
                            this.dy += 2;
                            this.x += this.dx;
                            this.y += this.dy;
                            break;
                        }
                        this.frame = 0;
                        this.state = 1;
                        Camera.shake(8, 8, 22, 0);
                        break;
                    }
                    case 1: {
                        // advanceFrame wraps before length - 1, so length - 2 is the last frame it
                        // can reach; state 2 has no case and loops its row.
                        if (this.frame == Effect.sequences[this.type][this.state].length - 2) {
                            this.state = 2;
                            this.frame = 0;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            System.out.println(" drawFireBall : " + ex + "  localType:" + this.type);
        }
    }

    /**
     * Frames run from 0 to length - 2 and then wrap to 0, so a looping effect never ends on its
     * own.
     */
    private void advanceFrame() {
        ++this.frame;
        if (this.frame >= Effect.sequences[this.type][this.state].length - 1) {
            this.frame = 0;
        }
    }

    /**
     * When onScreen is true, x and y are already screen coordinates. Otherwise they are world
     * coordinates converted through Camera.
     */
    public final void draw(final Graphics graphics, final boolean onScreen) {
        try {
            if (this.state != this.idleState) {
                final short[] parts = this.getParts(this.currentFrame());
                for (int i = 0; i < parts.length >> 2; ++i) {
                    final short[] rect = this.getRect(parts[(i << 2) + 1]);
                    final Image image = this.getImage(Math.abs(parts[i << 2]));
                    switch (this.mirror) {
                        case 0: {
                            int drawX, drawY;
                            if (onScreen) {
                                drawX = this.x + parts[i * 4 + 2];
                                drawY = this.y + parts[i * 4 + 3];
                            }
                            else {
                                drawX = Camera.toScreenX(this.x) + parts[i * 4 + 2];
                                drawY = Camera.toScreenY(this.y) + parts[i * 4 + 3];
                            }
                            ResourceLoader.drawTransformed(graphics, rect[0], rect[1], rect[2], rect[3], drawX, drawY, flipCode(parts[i << 2], parts[(i << 2) + 1]), image, false);
                            break;
                        }
                        case 1: {
                            int drawX;
                            int drawY;
                            if (onScreen) {
                                drawX = this.x - parts[i * 4 + 2] - rect[2];
                                drawY = this.y + parts[i * 4 + 3];
                            }
                            else {
                                drawX = Camera.toScreenX(this.x) - parts[i * 4 + 2] - rect[2];
                                drawY = Camera.toScreenY(this.y) + parts[i * 4 + 3];
                            }
                            ResourceLoader.drawTransformed(graphics, rect[0], rect[1], rect[2], rect[3], drawX, drawY, flipCode(parts[i << 2], -parts[(i << 2) + 1]), image, false);
                            break;
                        }
                    }
                }
                // Advancing after drawing means the frame drawn this tick is the one set on the
                // previous tick.
                this.update();
            }
        }
        catch (Exception ex) {
            System.out.println(" effect drawFrame er : " + ex + "  localType:" + this.type);
        }
    }

    public final void update() {
        // In Achievements.EFFECT mode, the first player sprite is turned off once the frame
        // reaches 21.
        if (Achievements.mode == Achievements.EFFECT && this.frame >= 21) {
            Player.sprites[0].active = false;
        }
        ++this.frame;
        // Unlike advanceFrame, this does not loop: running past the row's last entry clamps frame
        // to it, clears Game.running and deactivates the effect.
        if (this.frame >= Effect.sequences[this.type][this.state].length) {
            Game.running = false;
            this.frame = Effect.sequences[this.type][this.state].length - 1;
            this.deactivate();
            if (this.hitTarget != -1) {
                // hitTarget is cleared right after the blow, so the damage is applied only once.
                Player.actors[this.hitTarget].takeHit(this.hitDamage);
                this.hitTarget = -1;
            }
        }
    }

    public final void deactivate() {
        this.state = this.idleState;
    }

    /**
     * True from construction until an init method sets a real state, and again after deactivate.
     */
    public final boolean isFinished() {
        return this.state == this.idleState;
    }

    /**
     * This checks the literal -1, so it differs from isFinished once idleState is changed.
     */
    public final boolean isFree() {
        return this.state == -1;
    }

    public final int currentFrame() {
        // Throws if the effect is idle with state -1; draw and drawFireBall check for idle before
        // calling it.
        return Effect.sequences[this.type][this.state][this.frame];
    }

    public final short[] getParts(final int frameId) {
        return Effect.partLists[this.type][frameId];
    }

    public final short[] getRect(final int rectId) {
        // The sign of the rect id carries the flip, so it is dropped here; rectId -3 reads entries
        // 8 to 11 of partRects[type].
        final int rectIndex = Math.abs(rectId) - 1;
        final short[] rect = new short[4];
        for (int i = 0; i < rect.length; ++i) {
            rect[i] = Effect.partRects[this.type][(rectIndex << 2) + i];
        }
        return rect;
    }

    public final Image getImage(final int imageId) {
        // Ids 10, 11 and 17 reuse images from other caches and skip loading.
        if (imageId == 10) {
            return ResourceLoader.actorImages[1];
        }
        if (imageId == 11) {
            return ResourceLoader.playerImages[1];
        }
        if (imageId == 17) {
            return ResourceLoader.effectImages[13];
        }
        // Any other image is loaded once, by the decimal string of its id, and cached in
        // effectImages.
        if (ResourceLoader.effectImages[imageId] == null) {
            ResourceLoader.effectImages[imageId] = ResourceLoader.loadImage(10, new StringBuffer().append(imageId).toString());
        }
        return ResourceLoader.effectImages[imageId];
    }

    // Transform code from the signs of image id and rect id
    private static final int flipCode(final int imageId, final int rectId) {
        // Signs give the code: both non-negative 0, negative rect 1, negative image 2, both
        // negative 3.
        if (imageId >= 0 && rectId >= 0) {
            return 0;
        }
        if (imageId >= 0 && rectId < 0) {
            return 1;
        }
        if (imageId < 0 && rectId >= 0) {
            return 2;
        }
        return 3;
    }
}
