/*
 * A Swing panel that edits a list of strings as a vertical stack of rows, one per value, each with
 * its own remove and add button. Rows are plain text fields, or combo boxes over a fixed choice
 * list when one is passed to the constructor. The row buttons call back into this panel, which
 * inserts or removes rows and then re-applies the rule for when remove buttons may be enabled, so
 * the last remaining row cannot be removed with its button. getValues reads the rows in display
 * order, and setValues rebuilds them.
 */
package com.bratavan.nodes.hackernews.v0;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ArrayInput extends JPanel {

	/**
	 * A null value here selects text-field rows; otherwise every row is a combo box offering these
	 * choices.
	 */
	private final String[] values;

	/**
	 * One row of the list: the editor stretches to fill the left cell, and the two fixed-width
	 * buttons sit to its right. Subclasses translate the editor's contents to and from a string.
	 */
	private abstract static class ArrayInputRow<C extends JComponent> extends JPanel {
		
		protected final C component;
		private final JButton removeButton;
		private final JButton addButton;

		ArrayInputRow(final ArrayInput parent, final C component) {
			this.component = component;
			
			this.setLayout(new GridBagLayout());
			final GridBagConstraints c = new GridBagConstraints();

			c.gridx = 0;
			// The default gridy is RELATIVE (-1), so incrementing it gives 0 and puts all three
			// cells on the same grid row.
			c.gridy++;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.add(component, c);
			
			c.gridx++;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			this.removeButton = new JButton("–");
			final Dimension removeButtonSize = this.removeButton
					.getPreferredSize();
			// This keeps the button's natural height but forces its width to 40 pixels, so the "–"
			// and "+" buttons match.
			removeButtonSize.width = 40;
			this.removeButton.setPreferredSize(removeButtonSize);
			this.removeButton
					.addActionListener(e -> parent.removeRow(this));
			this.add(this.removeButton, c);
	
			c.gridx++;
			this.addButton = new JButton("+");
			final Dimension addButtonSize = this.addButton.getPreferredSize();
			addButtonSize.width = 40;
			this.addButton.setPreferredSize(addButtonSize);
			this.addButton
					.addActionListener(e -> parent.addRowAfter(this));
			this.add(this.addButton, c);
		}
		
		@Override
		public final void setEnabled(final boolean enabled) {
			// This enables or disables all three parts together, but
			// ArrayInput.enableDisableRemoveButton may afterwards disable the remove button again.
			super.setEnabled(enabled);
			this.component.setEnabled(enabled);
			this.removeButton.setEnabled(enabled);
			this.addButton.setEnabled(enabled);
		}
		
		abstract String getValue();
		abstract void setValue(final String value);
		
	}
	
	private static final class TextFieldArrayInputRow extends ArrayInputRow<JTextField> {

		TextFieldArrayInputRow(final ArrayInput parent) {
			super(parent, new JTextField(15));
		}
		
		@Override
		String getValue() {
			return this.component.getText();
		}
		
		@Override
		void setValue(final String value) {
			this.component.setText(value);
		}
		
	}
	
	private static final class ComboBoxArrayInputRow extends ArrayInputRow<JComboBox<String>> {
		
		ComboBoxArrayInputRow(final ArrayInput parent, final String[] values) {
			super(parent, new JComboBox<>(values));
		}
		
		@Override
		String getValue() {
			// This may be null when the choice list is empty, because nothing is then selected.
			return (String) this.component.getSelectedItem();
		}
		
		@Override
		void setValue(final String value) {
			// The combo box is not editable, so a value outside the choice list leaves the current
			// selection unchanged.
			this.component.setSelectedItem(value);
		}
		
	}
	
	public ArrayInput() {
		this(null);
	}

	public ArrayInput(final String[] values) {
		this.setLayout(new GridLayout(0, 1));
		// values must be set before the first row is created
		this.values = values;

		// The panel always starts with one row, and the call that follows disables that row's
		// remove button.
		this.add(this.createInputRow());
		this.enableDisableRemoveButton();
	}

	private void addRowAfter(ArrayInputRow<?> arrayInputRow) {
		// The new row goes directly below the clicked one; for example, clicking "+" on the first
		// of three rows (index 0) inserts at index 1.
		final int index = Arrays.asList(this.getComponents()).indexOf(arrayInputRow) + 1;
		this.add(this.createInputRow(), index);
		this.enableDisableRemoveButton();
		// Revalidation makes the GridLayout recompute the row heights after a child is added or
		// removed.
		this.revalidate();
	}

	private void removeRow(ArrayInputRow<?> arrayInputRow) {
		this.remove(arrayInputRow);
		this.enableDisableRemoveButton();
		this.revalidate();
	}

	private void enableDisableRemoveButton() {
		// Removal is allowed only while the panel is enabled and holds at least two rows: with 2
		// rows this is true, and after one is removed (count 1) it becomes false.
		final boolean canRemove = this.isEnabled() && this.getComponentCount() > 1;
		for (Component component : this.getComponents()) {
			// The cast holds because this panel only ever receives rows from createInputRow.
			ArrayInputRow<?> row = (ArrayInputRow<?>) component;
			row.removeButton.setEnabled(canRemove);
		}
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		for (final Component component : this.getComponents()) {
			component.setEnabled(enabled);
		}
		// Enabling each child turns its remove button back on, so the rule is re-applied here to
		// keep a lone row's remove button disabled.
		this.enableDisableRemoveButton();
	}
	
	public final String[] getValues() {
		// The result has one entry per row, in top-to-bottom order.
		final String[] values = new String[this.getComponents().length];
		for (int i = 0; i < this.getComponentCount(); i++) {
			final Component component = this.getComponent(i);
			final ArrayInputRow<?> row = (ArrayInputRow<?>) component;
			values[i] = row.getValue();
		}
		return values;
	}
	
	public final void setValues(final String[] values) {
		// Replaces all rows. An empty array leaves one fresh row.
		this.removeAll();
		// The array must not be null, because its length is read directly.
		for (int i = 0; i < values.length; i++) {
			final ArrayInputRow<?> row = this.createInputRow();
			row.setValue(values[i]);
			this.add(row, i);
		}
		if (this.getComponentCount() == 0) {
			this.add(this.createInputRow());
		}
		this.enableDisableRemoveButton();
	}
	
	private final ArrayInputRow<?> createInputRow() {
		return this.values != null ? 
				new ComboBoxArrayInputRow(this, this.values) : new TextFieldArrayInputRow(this);
	}
	
}
