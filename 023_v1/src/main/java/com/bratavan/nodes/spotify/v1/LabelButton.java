/*
 * Makes a button that paints no border, background or focus ring and has no margin, so only its
 * text shows, and gives it a hand cursor to mark it as clickable.
 */
package com.bratavan.nodes.spotify.v1;

import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button that looks like a label. Dialogs put it before a setting and toggle the setting's
 * checkbox when it is clicked.
 */
public class LabelButton extends JButton {

	private static final long serialVersionUID = 1L;

	public LabelButton(final String text) {
		super(text);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
