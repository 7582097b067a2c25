/*
 * Checks the game's building blocks inside the emulator with the shared game started. It covers
 * the text renderer's measuring, wrapping and drawing; ResourceUtil's splitting and loading;
 * Sprite frame stepping; SpriteSheet drawing under transforms 0 to 3; and AnimationBank loading,
 * rewinding and releasing each mini game's sprites. Drawing checks clip Game.image fully, fill it,
 * draw, then read pixels back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class PartsTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    @Test
    public void textRendererWrapsMeasuresAndDraws() {
        TextRenderer renderer = GameScreen.renderer;
        Font font = renderer.font;
        // Text width puts a 1-pixel gap between glyphs, so "ab" measures width of a, plus 1, plus
        // width of b.
        assertEquals(font.charWidth('a') + 1 + font.charWidth('b'), renderer.getTextWidth("ab"));
        int width = renderer.getTextWidth("one two");
        // A limit one pixel wider than "one two" fits those two words on a line and pushes "three"
        // to the next.
        assertArrayEquals(new String[] {"one two", "three"}, renderer.wrapText("one two three", width + 1));
        assertArrayEquals(new String[] {"one", "two"}, renderer.wrapText("one\ntwo", 200));
        // A limit just wider than "three" holds one word per line, so the three words take three
        // line heights.
        assertEquals(3 * renderer.lineHeight, renderer.getTextHeight("one two three", renderer.getTextWidth("three") + 1));
        GameScreen.setFullClip(Game.image.getGraphics());
        Game.image.getGraphics().fillRect(0, 0, 128, 128);
        renderer.drawText(Game.image.getGraphics(), "Wm", 10, 10);
        // More than 5 pixels of 0xF4FF44 in the box after drawing shows the glyphs were painted
        // over the fill.
        assertTrue(Game.count(0xF4FF44, 10, 10, width, renderer.lineHeight + 3) > 5);
    }

    /**
     * The timeout turns a wrap that never ends into a failure instead of a hang.
     */
    @Test(timeout = 10000)
    public void textRendererTakesLongWordsTrailingSpacesAndOtherCharacters() {
        TextRenderer renderer = GameScreen.renderer;
        assertArrayEquals("a word wider than the line stands alone", new String[] {"unbreakable", "word"},
                renderer.wrapText("unbreakable word", renderer.getTextWidth("unbreakable") - 1));
        // Trailing spaces are dropped from the line.
        assertEquals("abc", renderer.wrapText("abc   ", renderer.getTextWidth("abc") + 1)[0]);
        // A lone '{' measures as the font's own glyph width with no gap. It stays inside its word
        // when wrapped, and the glyphs after it are still drawn.
        assertEquals(renderer.font.charWidth('{'), renderer.getTextWidth("{"));
        assertArrayEquals(new String[] {"a{b"}, renderer.wrapText("a{b", 200));
        GameScreen.setFullClip(Game.image.getGraphics());
        Game.image.getGraphics().fillRect(0, 0, 128, 128);
        renderer.drawText(Game.image.getGraphics(), "{W", 10, 10);
        assertTrue("the glyphs after it are drawn", Game.count(0xF4FF44, 10, 10, 40, renderer.lineHeight + 3) > 5);
    }

    @Test
    public void resourceUtilSplitsAndLoads() {
        // A trailing separator yields no empty last piece.
        assertArrayEquals(new String[] {"a", "b"}, ResourceUtil.splitString("a,b,", ','));
        assertArrayEquals(new String[] {"a", "b", "c"}, ResourceUtil.splitString("a,b,c", ','));
        assertNotNull(ResourceUtil.loadImage("splash.png"));
        // A missing resource comes back as null rather than throwing.
        assertNull(ResourceUtil.loadImage("none.png"));
        assertNotNull(ResourceUtil.readResourceBytes("DodgeBird.ani"));
        assertNull(ResourceUtil.readResourceBytes("none.ani"));
    }

    @Test
    public void spritesLoopOrStayOnTheLastFrame() {
        Animation animation = new Animation("FeedSoup.ani");
        // Sequence 4 has 6 frames, so it is finished only after exactly 5 steps, and one more step
        // wraps it to frame 0.
        assertEquals(9, animation.frameCount);
        Sprite sprite = new Sprite(animation, 4);
        for (int i = 0; i < 5; i++) {
            assertFalse(sprite.isFinished());
            sprite.nextFrame();
        }
        assertTrue(sprite.isFinished());
        sprite.nextFrame();
        assertFalse("looping wraps round", sprite.isFinished());
        // From its last frame (5), a sprite with looping off stays put on nextFrame.
        sprite.setFrame(5);
        sprite.looping = false;
        sprite.nextFrame();
        assertTrue("stays on the last frame", sprite.isFinished());
    }

    @Test
    public void spriteSheetDrawsFramesPlainFlippedAndTurned() {
        // A 6x3 source whose pixel i holds 0x101010 * (i + 1), so every pixel is distinct and its
        // source position can be checked.
        int[] source = new int[6 * 3];
        for (int i = 0; i < source.length; i++) {
            source[i] = 0x101010 * (i + 1);
        }
        SpriteSheet sheet = new SpriteSheet();
        sheet.sheetImage = Image.createRGBImage(source, 6, 3, false);
        sheet.frameCount = 2;
        // Frame 1 is the 3x2 block at (2, 1) of the sheet.
        sheet.frameRects = new int[][] {{0, 0, 2, 2}, {2, 1, 3, 2}};
        for (int anchor = 0; anchor < 4; anchor++) {
            GameScreen.setFullClip(Game.image.getGraphics());
            Game.image.getGraphics().fillRect(0, 0, 128, 128);
            sheet.drawFrameAt(Game.image.getGraphics(), 1, 10, 10, anchor);
            for (int dy = 0; dy < 2; dy++) {
                for (int dx = 0; dx < 3; dx++) {
                    // Transforms 1 and 3 mirror columns, and 2 and 3 mirror rows. With transform
                    // 3, screen (10, 10) shows source (4, 2), which is index 2 * 6 + 4 = 16.
                    int sx = anchor == 1 || anchor == 3 ? 2 - dx : dx;
                    int sy = anchor == 2 || anchor == 3 ? 1 - dy : dy;
                    assertEquals("anchor " + anchor, source[(1 + sy) * 6 + 2 + sx] & 0xFFFFFF, Game.pixel(10 + dx, 10 + dy));
                }
            }
            // Column 13 is just right of the 3-pixel-wide frame, so it must keep the fill's 0.
            assertEquals("clipped", 0, Game.pixel(13, 10));
        }
    }

    @Test
    public void animationBankLoadsRewindsAndReleasesEachEvent() {
        // Loading all four events fills each mini game's sprite arrays and the mirror image at
        // once.
        int[] events = {2, 7, 15, 21};
        for (int i = 0; i < events.length; i++) {
            AnimationBank.handleEvent(events[i]);
        }
        assertEquals(2, AnimationBank.findThemFrames.length);
        assertNotNull(AnimationBank.mirrorImage);
        assertEquals(9, AnimationBank.feedSoupFrames.length);
        assertEquals(10, AnimationBank.dropFlowerFrames.length);
        assertEquals(2, AnimationBank.dodgeBirdFrames.length);
        // One sprite from each of four arrays is run to its last frame, so the end calls can be
        // seen rewinding them.
        Sprite[] played = {AnimationBank.findThemExtraFrames[0], AnimationBank.soupFrames[0], AnimationBank.dropFlowerFrames[5], AnimationBank.feedSoupFrames[4]};
        for (int i = 0; i < played.length; i++) {
            while (!played[i].isFinished()) {
                played[i].nextFrame();
            }
        }
        for (int i = 0; i < events.length; i++) {
            AnimationBank.handleEventEnd(events[i]);
        }
        for (int i = 0; i < played.length; i++) {
            assertFalse("rewound", played[i].isFinished());
        }
        // releaseAll leaves every array and the mirror image null.
        AnimationBank.releaseAll();
        assertNull(AnimationBank.findThemFrames);
        assertNull(AnimationBank.mirrorImage);
        assertNull(AnimationBank.feedSoupFrames);
        assertNull(AnimationBank.soupFrames);
        assertNull(AnimationBank.dropFlowerFrames);
        assertNull(AnimationBank.dodgeBirdFrames);
    }
}
