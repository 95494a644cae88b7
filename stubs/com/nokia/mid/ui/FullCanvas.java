package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Replacement for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry serves.
 * It only makes the canvas full screen, through MIDP 2.0 setFullScreenMode.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
