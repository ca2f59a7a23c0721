// Stand-in for the Baidu Map SDK 2.x Symbol: the fill and outline style of a Graphic.
package com.baidu.mapapi.map;

public class Symbol {
	private Color surfaceColor;
	private Stroke stroke;

	/** Fill colour, status (1 = filled), line width and outline. */
	public void setSurface(Color color, int status, int lineWidth, Stroke stroke) {
		// status and lineWidth are dropped; the SDK uses them for fill on or off and for outline
		// width.
		this.surfaceColor = color;
		this.stroke = stroke;
	}

	/** An RGBA colour, each channel 0-255. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		/** From a packed 0xAARRGGBB value. */
		public Color(int argb) {
			alpha = (argb >>> 24) & 0xff;
			red = (argb >> 16) & 0xff;
			green = (argb >> 8) & 0xff;
			blue = argb & 0xff;
		}
	}

	/** An outline: width and colour. */
	public static class Stroke {
		public int strokeWidth;
		public Color color;

		public Stroke(int width, Color color) {
			this.strokeWidth = width;
			this.color = color;
		}
	}
}
