package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. drawImage draws the
 * whole image turned and flipped with MIDP 2.0's drawRegion. The manipulation is a
 * counter-clockwise turn of 90, 180 or 270 degrees plus a flip (8192 horizontal, 16384 vertical),
 * the turn applied first.
 */
public final class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    private static int transform(int manipulation) {
        switch (manipulation) {
            case 90:
                return Sprite.TRANS_ROT270;
            case 180:
                return Sprite.TRANS_ROT180;
            case 270:
                return Sprite.TRANS_ROT90;
            case 8192:
                return Sprite.TRANS_MIRROR;
            case 16384:
                return Sprite.TRANS_MIRROR_ROT180;
            case 8192 + 90:
                return Sprite.TRANS_MIRROR_ROT90;
            case 8192 + 270:
                return Sprite.TRANS_MIRROR_ROT270;
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
