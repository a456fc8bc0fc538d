/*
 * Builds a Swing panel that edits a variable-length list of strings as a vertical stack of rows,
 * one per value. Each row holds an input, a remove button and an add button, and their handlers
 * call back into the owning panel to delete that row or to insert a new one right after it. If the
 * panel gets a values array, every row is a combo box over those fixed choices; otherwise every
 * row is a free text field. After each change to the rows, the panel works out again whether
 * remove buttons may be enabled.
 */
package com.bratavan.nodes.openai.v1;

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

/**
 * A panel for the input of an array of values.
 * 
 */
public final class ArrayInput extends JPanel {

	private static abstract class ArrayInputRow<C extends JComponent> extends JPanel {

		protected final C component;

		private final JButton removeButton;

		private final JButton addButton;

		ArrayInputRow(final ArrayInput parent, final C component) {
			this.component = component;

			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			// input
			c.gridx = 0;
			// A fresh GridBagConstraints has gridy set to RELATIVE (-1), so the increment places
			// the row's widgets on grid row 0.
			c.gridy++;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(component, c);

			// remove button
			c.gridx++;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			this.removeButton = new JButton("–");
			final Dimension removeButtonSize = this.removeButton.getPreferredSize();
			removeButtonSize.width = 40;
			this.removeButton.setPreferredSize(removeButtonSize);
			this.removeButton.addActionListener(e -> parent.removeRow(ArrayInputRow.this));
			add(this.removeButton, c);

			// add button
			c.gridx++;
			this.addButton = new JButton("+");
			final Dimension addButtonSize = this.addButton.getPreferredSize();
			addButtonSize.width = 40;
			this.addButton.setPreferredSize(addButtonSize);
			this.addButton.addActionListener(e -> parent.addRowAfter(ArrayInputRow.this));
			add(this.addButton, c);
		}

		@Override
		public final void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);
			this.component.setEnabled(enabled);
			this.removeButton.setEnabled(enabled);
			this.addButton.setEnabled(enabled);
		}

		abstract String getValue();

		abstract void setValue(String value);

	}

	private static final class TextFieldArrayInputRow extends ArrayInputRow<JTextField> {

		TextFieldArrayInputRow(final ArrayInput parent) {
			super(parent, new JTextField(15));
		}

		@Override
		String getValue() {
			return component.getText();
		}

		@Override
		void setValue(final String value) {
			component.setText(value);
		}

	}

	private static final class ComboBoxArrayInputRow extends ArrayInputRow<JComboBox<String>> {

		ComboBoxArrayInputRow(final ArrayInput parent, final String[] values) {
			super(parent, new JComboBox<>(values));
		}

		@Override
		String getValue() {
			return (String) component.getSelectedItem();
		}

		@Override
		void setValue(final String value) {
			component.setSelectedItem(value);
		}

	}

	private final String[] values;

	public ArrayInput() {
		this(null);
	}

	public ArrayInput(final String[] values) {
		setLayout(new GridLayout(0, 1));
		// values must be stored before createInputRow runs, because that method reads it to choose
		// the row type.
		this.values = values;
		add(createInputRow());
		enableDisableRemoveButton();
	}

	private void addRowAfter(final ArrayInputRow<?> arrayInputRow) {
		// indexOf compares with equals, which Swing components inherit as identity; for rows [A,
		// B, C], clicking + on B gives index 2, and the new row goes between B and C.
		int index = Arrays.asList(getComponents()).indexOf(arrayInputRow) + 1;
		add(createInputRow(), index);
		enableDisableRemoveButton();
		// revalidate makes the GridLayout work out the row positions again after the list of
		// children changed.
		revalidate();
	}

	private void removeRow(final ArrayInputRow<?> arrayInputRow) {
		remove(arrayInputRow);
		enableDisableRemoveButton();
		revalidate();
	}

	private void enableDisableRemoveButton() {
		// The last remaining row cannot be removed with its button, so the list never has zero rows.
		boolean canRemove = isEnabled() && getComponentCount() > 1;
		for (Component component : getComponents()) {
			// The cast holds because the only things ever added to this panel are rows made by
			// createInputRow.
			final ArrayInputRow<?> row = (ArrayInputRow<?>) component;
			row.removeButton.setEnabled(canRemove);
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		for (Component component : getComponents()) {
			component.setEnabled(enabled);
		}
		// Enabling the rows also enables every remove button, so this check has to run last to
		// switch that button off again when only one row is left.
		enableDisableRemoveButton();
	}

	public final String[] getValues() {
		// The array is sized by the current row count and filled in display order.
		final String[] values = new String[getComponents().length];
		for (int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
			ArrayInputRow<?> row = (ArrayInputRow<?>) component;
			values[i] = row.getValue();
		}
		return values;
	}

	public final void setValues(final String[] values) {
		removeAll();
		for (int i = 0; i < values.length; i++) {
			var row = createInputRow();
			row.setValue(values[i]);
			add(row, i);
		}
		// An empty input array still leaves one blank row, which keeps the rule that there is
		// always at least one row.
		if (getComponentCount() == 0) {
			add(createInputRow());
		}
		enableDisableRemoveButton();
	}

	private final ArrayInputRow<?> createInputRow() {
		if (values != null) {
			return new ComboBoxArrayInputRow(this, values);
		} else {
			return new TextFieldArrayInputRow(this);
		}
	}

}
