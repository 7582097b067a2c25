/**
 * A sheet of frames and the animations played from it. The resource is text: the sheet's image,
 * then its frames as x,y,width,height separated by ';', then one line per animation listing the
 * frames it shows.
 */
public final class Animation {

    public int frameCount;
    public SpriteSheet sheet;
    public int[][] sequences;

    public Animation(String filename) {
        String[] lines = ResourceUtil.splitString(new String(ResourceUtil.readResourceBytes(filename)), '\n');
        sheet = new SpriteSheet();
        sheet.sheetImage = ResourceUtil.loadImage(lines[0].trim());
        String[] rects = ResourceUtil.splitString(lines[1].trim(), ';');
        sheet.frameCount = (short) rects.length;
        sheet.frameRects = new int[rects.length][];
        for (int i = 0; i < rects.length; i++) {
            sheet.frameRects[i] = parseNumbers(rects[i]);
        }
        frameCount = lines.length - 2;
        sequences = new int[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            sequences[i] = parseNumbers(lines[i + 2].trim());
        }
    }

    private static int[] parseNumbers(String text) {
        String[] parts = ResourceUtil.splitString(text, ',');
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    public void release() {
        sheet.release();
    }
}
