/*
 * Runs a trap sprite through three phases, taking frame data from FrameDataTables rows picked by
 * phase and images from the trap image cache. load reads type and position from a short record and
 * loads that type's images. update then cycles the animation frame each tick. While active, the
 * sprite rests in phase 0, adds a growing step to y in phase 1 until it reaches its start height,
 * and plays phase 2 before going back to phase 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteMover extends Sprite {
    private int startY;
    public int accel;
    public int damage;

    public final void load(final short[] data) {
        // Active but not visible, with fixed damage 10 and a 22 by 20 size whatever the record
        // holds.
        this.setActive(true);
        this.setVisible(false);
        this.phase = 0;
        this.typeId = data[1];
        this.x = data[2];
        this.y = data[3];
        // startY keeps the start position, and phase 2 snaps y back to it.
        this.startY = this.y;
        this.damage = 10;
        this.width = 22;
        this.height = 20;
        this.frame = 0;
        this.accel = 0;
        ResourceLoader.loadTrapImage(this.typeId);
    }

    public final void update() {
        // The frame runs from 0 to the last frame of the current phase's row and wraps to 0.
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
                    // The step grows by one each tick: from 100 above startY it moves 20, 21, 22,
                    // 23, 24 and reaches startY on the fifth tick.
                    this.y += 20 + this.accel;
                    if (this.y >= this.startY) {
                        // getLastFrame is taken while phase is still 1, so this is the last frame
                        // of the phase 1 row.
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
                        this.y = this.startY;
                        this.phase = 0;
                    }
                    break;
                }
                default: {}
            }
        }
    }

    public final int getLastFrame() {
        // Row length minus one, with the row chosen by the current phase through getSequenceRow.
        return FrameDataTables.frameIds[this.typeId][this.getSequenceRow(this.phase)].length - 1;
    }

    @Override
    public final short getFrameId(final int row) {
        return FrameDataTables.frameIds[this.typeId][row][this.frame];
    }

    @Override
    public final short[] getFrameParts(final int frameId) {
        return FrameDataTables.frameParts[this.typeId][frameId];
    }

    @Override
    public final short[] getPartData(final int clipId, final int imageId) {
        // Rect ids are 1-based and signed. For example, clipId = 2 reads entries 4..7.
        final int rectIndex = Math.abs(clipId) - 1;
        final short[] rect = new short[4];
        for (int i = 0; i < rect.length; ++i) {
            rect[i] = FrameDataTables.partData[this.typeId][(rectIndex << 2) + i];
        }
        return rect;
    }

    @Override
    public final Image getFrameImage(final int imageId) {
        return ResourceLoader.trapImages[imageId];
    }

    @Override
    public final int getSequenceRow(final int phase) {
        return phase;
    }
}
