/*
 * Holds one sheet image and, for more than one frame, a rectangle per frame in frameRects as x, y,
 * width and height. Size queries and drawFrameAt treat a frameCount of 1 as the whole image and
 * ignore frameRects. drawFrameAt checks the index, then either clips to the frame box and offsets
 * the sheet, or passes the rectangle to drawFrame. drawFrame flips or rotates the whole sheet
 * through DirectGraphics and shifts it so the chosen region lands in the clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    public short frameCount;
    public Image sheetImage;
    public int[][] frameRects;

    public final void release() {
        this.sheetImage = null;
        this.frameRects = null;
    }

    /**
     * An index outside 0 to frameCount - 1 returns -1 instead of throwing, unlike drawFrameAt.
     */
    public final int getFrameWidth(int idx) {
        if (idx < 0 || idx >= this.frameCount) {
            return -1;
        } else if (this.frameCount != 1) {
            return this.frameRects[idx][2];
        } else {
            return this.sheetImage.getWidth();
        }
    }

    public final int getFrameHeight(int idx) {
        if (idx < 0 || idx >= this.frameCount) {
            return -1;
        } else if (this.frameCount != 1) {
            return this.frameRects[idx][3];
        } else {
            return this.sheetImage.getHeight();
        }
    }

    /**
     * Sets a clip of sw by sh, or sh by sw for the axis-swapping transforms 1, 3, 5 and 7, then
     * places the whole transformed image so the region lands in the clip. The offsets follow where
     * the region ends up: case 2 with a 100 by 50 sheet and a 16 by 16 region at 20, 10 puts the
     * image at dx - 64, dy - 24.
     */
    private static void drawFrame(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int dx, int dy) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (transform) {
            case 0:
                g.setClip(dx, dy, sw, sh);
                dg.drawImage(img, dx - sx, dy - sy, 0, 0);
                break;
            case 1:
                g.setClip(dx, dy, sh, sw);
                dg.drawImage(img, dx - ((img.getHeight() - sy) - sh), dy - sx, 0, 270);
                break;
            case 2:
                g.setClip(dx, dy, sw, sh);
                dg.drawImage(img, dx - ((img.getWidth() - sx) - sw), dy - ((img.getHeight() - sy) - sh), 0, 180);
                break;
            case 3:
                g.setClip(dx, dy, sh, sw);
                dg.drawImage(img, dx - sy, dy - ((img.getWidth() - sx) - sw), 0, 90);
                break;
            case 4:
                g.setClip(dx, dy, sw, sh);
                // A horizontal flip changes only x, to width - sx - sw; case 6 below changes only
                // y.
                dg.drawImage(img, dx - ((img.getWidth() - sx) - sw), dy - sy, 0, 8192);
                break;
            case 5:
                g.setClip(dx, dy, sh, sw);
                dg.drawImage(img, dx - ((img.getHeight() - sy) - sh), dy - ((img.getWidth() - sx) - sw), 0, 8282);
                break;
            case 6:
                g.setClip(dx, dy, sw, sh);
                dg.drawImage(img, dx - sx, dy - ((img.getHeight() - sy) - sh), 0, 16384);
                break;
            case 7:
                g.setClip(dx, dy, sh, sw);
                dg.drawImage(img, dy - sy, dx - sx, 0, 8462);
                break;
            default:
                g.setClip(dx, dy, sw, sh);
                dg.drawImage(img, dx - sx, dy - sy, 0, 0);
                break;
        }
    }

    /**
     * Transform 0 draws plainly, 1 flips horizontally, 2 flips vertically and 3 turns 180 degrees;
     * any other value draws nothing. The clip is left on the frame box, so callers must reset it
     * before drawing elsewhere.
     */
    public final void drawFrameAt(Graphics g, int idx, int x, int y, int transform) {
        // The check runs first, so with frameCount 1 only index 0 is accepted.
        if (idx < 0 || idx >= this.frameCount) {
            throw new IndexOutOfBoundsException(new StringBuffer().append("the index [").append(idx).append("] is not valid for this eximage with the total frame [").append(this.frameCount).append("].").toString());
        }
        switch (transform) {
            case 0:
                if (this.frameCount == 1) {
                    g.setClip(x, y, this.sheetImage.getWidth(), this.sheetImage.getHeight());
                    // MIDP treats anchor 0 as TOP | LEFT, so the sheet's corner goes at x, y.
                    g.drawImage(this.sheetImage, x, y, 0);
                    break;
                }
                g.setClip(x, y, this.frameRects[idx][2], this.frameRects[idx][3]);
                // Offsetting the sheet by the frame's origin puts that frame under the clip: a
                // frame at 32, 0 drawn at 10, 10 places the sheet at -22, 10.
                g.drawImage(this.sheetImage, x - this.frameRects[idx][0], y - this.frameRects[idx][1], 0);
                break;
            case 1:
                if (this.frameCount == 1) {
                    drawFrame(g, this.sheetImage, 0, 0, this.sheetImage.getWidth(), this.sheetImage.getHeight(), 4, x, y);
                    break;
                }
                drawFrame(g, this.sheetImage, this.frameRects[idx][0], this.frameRects[idx][1], this.frameRects[idx][2], this.frameRects[idx][3], 4, x, y);
                break;
            case 2:
                if (this.frameCount == 1) {
                    drawFrame(g, this.sheetImage, 0, 0, this.sheetImage.getWidth(), this.sheetImage.getHeight(), 6, x, y);
                    break;
                }
                drawFrame(g, this.sheetImage, this.frameRects[idx][0], this.frameRects[idx][1], this.frameRects[idx][2], this.frameRects[idx][3], 6, x, y);
                break;
            case 3:
                if (this.frameCount == 1) {
                    drawFrame(g, this.sheetImage, 0, 0, this.sheetImage.getWidth(), this.sheetImage.getHeight(), 2, x, y);
                    break;
                }
                drawFrame(g, this.sheetImage, this.frameRects[idx][0], this.frameRects[idx][1], this.frameRects[idx][2], this.frameRects[idx][3], 2, x, y);
                break;
        }
    }
}
