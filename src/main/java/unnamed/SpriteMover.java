package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sprite driven by phase: 0 waits, 1 moves with growing steps, and 2 plays the ending frames
 * before returning to 0.
 */
public final class SpriteMover extends Sprite {
    private int targetX;
    public int accel;
    public int damage;

    public final void load(final short[] array) {
        this.setActive(true);
        this.setVisible(false);
        this.phase = 0;
        this.typeId = array[1];
        this.x = array[2];
        this.y = array[3];
        // targetX keeps the start position, and phase 2 snaps y back to it.
        this.targetX = this.y;
        this.damage = 10;
        this.width = 22;
        this.height = 20;
        this.frame = 0;
        this.accel = 0;
        ResourceLoader.loadTrapImage(this.typeId);
    }

    public final void update() {
        // The frame cycles within the current phase's sequence, since getLastFrame depends on
        // phase.
        if (this.frame < this.getLastFrame()) {
            ++this.frame;
        }
        else {
            this.frame = 0;
        }
        if (this.active) {
            switch (this.phase) {
                case 0: {
                    this.accel = 0;
                    return;
                }
                case 1: {
                    // The step grows by one each tick: 20, 21, 22, …
                    this.y += 20 + this.accel;
                    if (this.y >= this.targetX) {
                        // This is the last frame of phase 1's sequence, because phase changes only
                        // afterwards.
                        this.frame = this.getLastFrame();
                        this.phase = 2;
                    }
                    ++this.accel;
                    return;
                }
                case 2: {
                    // Ends one frame before the last frame of the phase 2 sequence, restoring y.
                    if (this.frame == this.getLastFrame() - 1) {
                        this.frame = 0;
                        this.accel = 0;
                        this.y = this.targetX;
                        this.phase = 0;
                    }
                    break;
                }
                default: {}
            }
        }
    }

    public final int getLastFrame() {
        return FrameDataTables.frameIds[this.typeId][this.getFrameDuration(this.phase)].length - 1;
    }

    @Override
    public final short getFrameId(final int n) {
        return FrameDataTables.frameIds[this.typeId][n][this.frame];
    }

    @Override
    public final short[] getFrameParts(final int n) {
        return FrameDataTables.frameParts[this.typeId][n];
    }

    @Override
    public final short[] getPartData(final int n, final int n2) {
        // Rect ids are 1-based and signed. For example, n = 2 reads entries 4..7.
        final int n3 = Math.abs(n) - 1;
        final short[] array = new short[4];
        for (int i = 0; i < array.length; ++i) {
            array[i] = FrameDataTables.partData[this.typeId][(n3 << 2) + i];
        }
        return array;
    }

    @Override
    public final Image getFrameImage(final int n) {
        return ResourceLoader.trapImages[n];
    }

    @Override
    public final int getFrameDuration(final int n) {
        return n;
    }
}
