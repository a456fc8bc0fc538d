/*
 * A Swing panel that edits a list of strings as a single column of rows, one value per row, each
 * row with a remove button and an add button. When choices are given at construction, every row is
 * a combo box over them; otherwise every row is a text field. The row buttons call back into the
 * owning panel. The panel inserts or removes the row, rechecks whether removing is allowed, and
 * revalidates the layout. getValues reads the rows from top to bottom, and setValues rebuilds all
 * rows from an array.
 */
package com.bratavan.nodes.deepl.v2;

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
	 * One row of the panel: the editor widget plus its two buttons in a single grid row.
	 * Subclasses only map the editor to and from a String.
	 */
	private static abstract class ArrayInputRow<C extends JComponent> extends JPanel {
		
		protected final C component;
		private final JButton removeButton;
		private final JButton addButton;
		
		ArrayInputRow(ArrayInput parent, C component) {
			
			this.component = component;
			
			setLayout(new GridBagLayout());
			
			GridBagConstraints c = new GridBagConstraints();
			
			// Component
			c.gridx = 0;
			// gridy starts as GridBagConstraints.RELATIVE (-1), so the increment puts the row at
			// grid row 0.
			c.gridy++;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(component, c);
			
			// Remove Button
			c.gridx++;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			removeButton = new JButton("–");
			{
				// Only the width is fixed, at 40 pixels. The height stays as the look and feel
				// sets it, so both buttons end up the same size.
				Dimension removeButtonSize = removeButton.getPreferredSize();
				removeButtonSize.width = 40;
				removeButton.setPreferredSize(removeButtonSize);
			}
			// The row passes itself, and the parent finds it by identity among its children.
			removeButton.addActionListener(e -> parent.removeRow(this));
			add(removeButton, c);
			
			// Add Button
			c.gridx++;
			addButton = new JButton("+");
			{
				Dimension addButtonSize = addButton.getPreferredSize();
				addButtonSize.width = 40;
				addButton.setPreferredSize(addButtonSize);
			}
			addButton.addActionListener(e -> parent.addRowAfter(this));
			add(addButton, c);
		}
		
		/**
		 * This enables both buttons unconditionally. Callers in ArrayInput run
		 * enableDisableRemoveButton afterwards to disable remove again where needed.
		 */
		@Override
		public final void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			component.setEnabled(enabled);
			removeButton.setEnabled(enabled);
			addButton.setEnabled(enabled);
		}
		
		abstract String getValue();
		abstract void setValue(String value);
	}
	
	private static final class TextFieldArrayInputRow extends ArrayInputRow<JTextField> {
		
		TextFieldArrayInputRow(ArrayInput parent) {
			super(parent, new JTextField(15));
		}
		
		@Override
		String getValue() {
			return component.getText();
		}
		
		@Override
		void setValue(String value) {
			component.setText(value);
		}
	}
	
	private static final class ComboBoxArrayInputRow extends ArrayInputRow<JComboBox<String>> {
		
		ComboBoxArrayInputRow(ArrayInput parent, String[] values) {
			super(parent, new JComboBox<>(values));
		}

		@Override
		String getValue() {
			return (String) component.getSelectedItem();
		}

		@Override
		void setValue(String value) {
			component.setSelectedItem(value);
		}
	}
	
	/**
	 * The choices for combo-box rows, or null for text-field rows. The field is fixed at
	 * construction, so every row has the same kind of editor.
	 */
	private final String[] values;
	
	public ArrayInput() {
		this(null);
	}
	
	public ArrayInput(String[] values) {
		// Zero rows with one column means any number of rows, stacked vertically at equal height.
		setLayout(new GridLayout(0, 1));
		this.values = values;
		add(createInputRow());
		enableDisableRemoveButton();
	}
	
	private void addRowAfter(ArrayInputRow<?> arrayInputRow) {
		// The new row goes directly below the clicked one. For example, clicking add on the second
		// of three rows gives index 1 + 1 = 2, so the new row becomes the third.
		int index = Arrays.asList(getComponents()).indexOf(arrayInputRow) + 1;
		add(createInputRow(), index);
		enableDisableRemoveButton();
		revalidate();
	}
	
	private void removeRow(ArrayInputRow<?> arrayInputRow) {
		remove(arrayInputRow);
		enableDisableRemoveButton();
		revalidate();
	}

	private void enableDisableRemoveButton() {
		// Removing is blocked when only one row remains, so the panel always keeps a row and its
		// add button. It is also blocked while the panel is disabled. Every child is cast to a
		// row, so the panel must hold nothing else.
		boolean canRemove = isEnabled() && getComponentCount() > 1;
		for (Component component : getComponents()) {
			ArrayInputRow<?> row = (ArrayInputRow<?>) component;
			row.removeButton.setEnabled(canRemove);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component component : getComponents()) {
			component.setEnabled(enabled);
		}
		// This must run after the loop, because the rows' own setEnabled has just re-enabled every
		// remove button.
		enableDisableRemoveButton();
	}

	public final String[] getValues() {
		String[] values = new String[getComponents().length];
		for (int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
			ArrayInputRow<?> row = (ArrayInputRow<?>) component;
			values[i] = row.getValue();
		}
		return values;
	}
	
	/**
	 * An empty array leaves one fresh row, so the panel never loses its add button.
	 */
	public final void setValues(String[] values) {
		// values must not be null. Each element becomes one row, in array order.
		removeAll();
		for (int i = 0; i < values.length; i++) {
			ArrayInputRow<?> row = createInputRow();
			row.setValue(values[i]);
			add(row, i);
		}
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
