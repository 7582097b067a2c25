/*
 * Measures and draws word-wrapped text in the font. Widths of codes 32 to 122 come from a cached
 * table, and the font is asked for the others. initCharWidths must run first, because it fills
 * that table and resets line height, space width and letter spacing, so any later change to those
 * fields has to come after it. Every height, count and drawing method first runs wrapText, which
 * uses findBreak and measureLine, and then handles the text line by line through drawLine or
 * drawLineClipped down to drawGlyph.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	public Font font = Font.getDefaultFont();

	private int fontHeight;

	private int spaceWidth;

	private byte[] charWidths;

	public int letterSpacing;

	public int lineHeight;

	public final void initCharWidths() {

		// 91 entries cover codes 32 to 122 (' ' to 'z'). Other characters are measured by the
		// font.
		int length = 91;

		byte[] widths = new byte[length];

		// widths of the printable ASCII characters starting at ' '
		for (int i = 0; i < widths.length; i++) {

			char c = (char) (32 + i);
			widths[i] = (byte) font.charWidth(c);
		}

		setCharWidths(widths);
	}

	private void setCharWidths(byte[] widths) {
		try {
			charWidths = widths;
			fontHeight = font.getHeight();
			lineHeight = fontHeight;
			spaceWidth = 3;
			letterSpacing = 0;
		} catch (Exception exception) {

		}
	}

	public final int getTextHeight(String rawText, int maxWidth) {

		// Empty text wraps to no lines, so its height is 0.
		return wrapText(rawText, maxWidth).length * lineHeight;
	}

	public final int getLineCount(String rawText, int maxWidth) {

		return wrapText(rawText, maxWidth).length;
	}

	public final int getTextWidth(String rawText) {
		return measureLine(rawText);
	}

	public final void drawWrapped(Graphics g, String rawText, int x, int y, int maxWidth, int clipHeight, int anchor) {

		String[] t = wrapText(rawText, maxWidth);

		for (int i = 0; i < t.length; i++)
			drawLine(g, t[i], x, y + i * lineHeight, maxWidth, y + clipHeight, anchor);
	}

	public final void drawWrappedClipped(Graphics g, String rawText, int x, int y, int maxWidth, int clipScanlineY1, int clipScanlineY2, int anchor) {

		String[] t = wrapText(rawText, maxWidth);

		for (int i = 0; i < t.length; i++)
			drawLineClipped(g, t[i], x, y + i * lineHeight, maxWidth, clipScanlineY1, clipScanlineY2, anchor);
	}

	/**
	 * Each pass emits one line and then steps over a single following break, so "a\n\nb" yields
	 * "a", an empty line and "b".
	 */
	public final String[] wrapText(String rawText, int maxWidth) {
		Vector wrapped = new Vector();

		int startPos = 0;

		int endPos = 0;
		while (endPos < rawText.length()) {
			startPos = endPos;

			// skip the spaces at the start of the next line
			while (startPos < rawText.length() && rawText.charAt(startPos) == ' ') {

				startPos++;
				if (startPos < rawText.length() && rawText.charAt(startPos) == '\n') {
					startPos++;
				}

				if (rawText.startsWith("\\n", startPos)) {
					startPos += 2;
				}
			}

			endPos = findBreak(rawText, startPos, maxWidth);
			wrapped.addElement(rawText.substring(startPos, endPos));

			// step over a real or an escaped ("\\n") line break
			if (endPos < rawText.length() && rawText.charAt(endPos) == '\n') {
				endPos++;
			}

			if (rawText.startsWith("\\n", endPos)) {
				endPos += 2;
			}
		}

		String[] arr = new String[wrapped.size()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (String) wrapped.elementAt(i);
		}
		return arr;
	}

	private int findBreak(String rawText, int startPos, int maxWidth) {

		int nextBreak = startPos;
		int spaceIdx = rawText.indexOf(' ', startPos);

		int newlineIdx = rawText.indexOf('\n', startPos);
		int escNewlineIdx = rawText.indexOf("\\n", startPos);

		// A real newline wins, and an escaped one is used only when no real newline follows
		// startPos.
		int actualNewlineIdx = newlineIdx == -1 && escNewlineIdx != -1 ? escNewlineIdx : newlineIdx;
		if (actualNewlineIdx != -1 && (actualNewlineIdx < spaceIdx || spaceIdx == -1)) {
			nextBreak = actualNewlineIdx;
			return nextBreak;
		}

		if (spaceIdx == -1) {
			nextBreak = rawText.length();
			return nextBreak;
		}

		// extend the line word by word while it still fits; the first word always stands
		while (nextBreak == startPos || measureLine(rawText.substring(startPos, spaceIdx)) < maxWidth) {
			nextBreak = spaceIdx;

			if (nextBreak == actualNewlineIdx || nextBreak == rawText.length())
				break;
			spaceIdx = rawText.indexOf(' ', spaceIdx + 1);
			if (actualNewlineIdx != -1 && (actualNewlineIdx < spaceIdx || spaceIdx == -1)) {
				spaceIdx = actualNewlineIdx;
			} else if (spaceIdx == -1) {

				spaceIdx = rawText.length();
			}
		}

		return nextBreak;
	}

	private int measureLine(String text) {

		int totalWidth = 0;

		for (int i = 0; i < text.length(); i++) {

			if (text.charAt(i) == '\n')
				break;

			byte charWidth = charWidth(text.charAt(i));
			// A glyph the font reports as zero wide counts as spaceWidth and gets no letter
			// spacing.
			if (charWidth == 0) {
				totalWidth += spaceWidth;
			} else {
				totalWidth += charWidth + letterSpacing;
			}
		}

		// The spacing after the last character is removed: widths 5 and 6 with letterSpacing 1
		// give (5+1)+(6+1)-1 = 12.
		return totalWidth - letterSpacing;
	}

	private byte charWidth(char c) {
		// Characters from ' ' to 'z' index the table at c - 32, so 'A' (65) reads entry 33.
		return c < ' ' || c > 'z' ? (byte) font.charWidth(c) : charWidths[c - ' '];
	}

	private void drawLine(Graphics g, String text, int x, int y, int maxWidth, int clipBottom, int anchor) {

		try {
			int textLen = text.length();
			int textWidth = measureLine(text);

			// Anchor bit 2 centres the line in maxWidth: with maxWidth 100, textWidth 40 and x 10,
			// x becomes 10 + 30 = 40. Bit 4 treats x as a right margin, giving 100 - 40 - 10 = 50.
			// Subtraction binds before >>.
			if ((anchor & 2) != 0) {

				x += maxWidth - textWidth >> 1;
			} else if ((anchor & 4) != 0) {
				x = maxWidth - textWidth - x;
			}

			g.setFont(font);
			g.setColor(0xF4FF44);

			for (int i = 0; i < textLen; i++) {

				byte charWidth = charWidth(text.charAt(i));

				if (charWidth == 0) {

					x += spaceWidth;
				} else if (y + lineHeight < clipBottom) {
					drawGlyph(g, text.charAt(i), x, y);
					x += charWidth + letterSpacing;
				}
			}
		} catch (Exception exception) {

		}
	}

	private void drawLineClipped(Graphics g, String text, int x, int y, int maxWidth, int clipScanlineY1, int clipScanlineY2, int anchor) {
		try {
			int textLen = text.length();
			int textWidth = measureLine(text);

			if ((anchor & 2) != 0) {
				x += maxWidth - textWidth >> 1;
			} else if ((anchor & 4) != 0) {
				x = maxWidth - textWidth - x;
			}

			g.setFont(font);
			g.setColor(0xF4FF44);

			for (int i = 0; i < textLen; i++) {

				byte charWidth = charWidth(text.charAt(i));

				if (charWidth == 0) {

					x += spaceWidth;
				} else if (y < clipScanlineY2 && y > clipScanlineY1) {
					drawGlyph(g, text.charAt(i), x, y + 1);
					x += charWidth + letterSpacing;
				}
			}
		} catch (Exception exception) {

		}
	}

	private static void drawGlyph(Graphics g, char ch, int x, int y) {
		// Other drawing here leaves narrow clips, so the clip is widened before every glyph.
		GameScreen.setFullClip(g);
		g.drawChar(ch, x, y + 3, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawText(Graphics g, String text, int x, int y) {
		// Anchor 1 sets neither alignment bit, so the text is left-aligned at x and clipped at the
		// screen bottom.
		drawLine(g, text, x, y, GameScreen.screenWidth, GameScreen.screenHeight, 1);
	}

	public final void drawTextCentered(Graphics g, String text, int y) {
		drawText(g, text, GameScreen.screenWidth - getTextWidth(text) >> 1, y);
	}
}
