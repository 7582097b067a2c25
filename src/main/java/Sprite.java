import javax.microedition.lcdui.Graphics;

/**
 * One playing copy of an animation: its own current frame over the animation's sequence.
 */
public final class Sprite {

    public boolean looping = true;
    private final Animation animation;
    private final int[] sequence;
    private int frame = 0;

    public Sprite(Animation animation, int index) {
        this.animation = animation;
        this.sequence = animation.sequences[index];
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * Wraps round to the first frame while looping; otherwise stays on the last.
     */
    public void nextFrame() {
        if (frame < sequence.length - 1) {
            frame++;
        } else if (looping) {
            frame = 0;
        }
    }

    public boolean isFinished() {
        return frame == sequence.length - 1;
    }

    public void draw(Graphics g, int x, int y) {
        drawTransformed(g, x, y, 0);
    }

    /**
     * Transform 1 flips the frame horizontally and lays it to the left of x.
     */
    public void drawTransformed(Graphics g, int x, int y, int transform) {
        int idx = sequence[frame];
        if (transform == 1) {
            x -= animation.sheet.getFrameWidth(idx);
        }
        animation.sheet.drawFrameAt(g, idx, x, y, transform);
    }
}
