/*
 * Lets the user edit a variable-length list of strings as a vertical stack of rows, one row per
 * entry. Each row has an input and a remove and an add button. The input is a free text field when
 * no choices were given, otherwise a drop-down of those choices. The buttons' listeners call back
 * into the owning panel to delete that row or to insert a new row below it. getValues reads the
 * rows top to bottom and setValues rebuilds them. After each change the remove buttons are enabled
 * only while more than one row exists, so the user cannot delete the last row.
 */
package com.bratavan.nodes.runner;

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
     * These are the choices offered by every row's combo box, and null gives text-field rows
     * instead. The value is fixed at construction, so all rows are of one kind.
     */
    private final String[] values;

    /**
     * Base of a single row: the input component stretches across the free width, and the two
     * fixed-width buttons sit to its right.
     */
    private static abstract class ArrayInputRow<C extends JComponent> extends JPanel {

        protected final C component;
        private final JButton removeButton;
        private final JButton addButton;

        ArrayInputRow(ArrayInput parent, C component) {
            this.component = component;

            setLayout(new GridBagLayout());

            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            // gridy starts at GridBagConstraints.RELATIVE (-1), so this increment puts every cell
            // of the row in grid row 0.
            c.gridy++;
            c.weightx = 1;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(component, c);

            c.gridx++;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            removeButton = new JButton("–");
            // Only the width is forced to 40 pixels and the computed height is kept, so both
            // buttons come out the same size whatever their label.
            Dimension removeButtonSize = removeButton.getPreferredSize();
            removeButtonSize.width = 40;
            removeButton.setPreferredSize(removeButtonSize);
            // The row passes itself so that the parent can find it among its children.
            removeButton.addActionListener(e -> parent.removeRow(this));
            add(removeButton, c);

            c.gridx++;
            addButton = new JButton("+");
            Dimension addButtonSize = addButton.getPreferredSize();
            addButtonSize.width = 40;
            addButton.setPreferredSize(addButtonSize);
            addButton.addActionListener(e -> parent.addRowAfter(this));
            add(addButton, c);
        }

        /**
         * Final so that a subclass cannot skip passing the state to the input and both buttons.
         * ArrayInput later overrides the remove button's state again.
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

    public ArrayInput() {
        this(null);
    }

    public ArrayInput(String[] values) {
        // Zero rows and one column: the grid adds a new line for each row that is added.
        setLayout(new GridLayout(0, 1));
        this.values = values;
        // The panel starts with a single empty row, so there is always a field to type into.
        add(this.<String>createInputRow());
        enableDisableRemoveButton();
    }

    private void addRowAfter(ArrayInputRow<?> arrayInputRow) {
        // This is the position just below the clicked row. For example, clicking + on the first of
        // three rows gives index 0 + 1 = 1, so the new row becomes the second.
        int index = Arrays.asList(getComponents()).indexOf(arrayInputRow) + 1;
        add(this.<String>createInputRow(), index);
        enableDisableRemoveButton();
        // The child list changed after layout, so the panel has to be laid out again before the
        // change shows.
        revalidate();
    }

    private void removeRow(ArrayInputRow<?> arrayInputRow) {
        remove(arrayInputRow);
        enableDisableRemoveButton();
        revalidate();
    }

    private void enableDisableRemoveButton() {
        // Removal is allowed only while the panel is enabled and holds at least two rows. With one
        // row left, every remove button is disabled.
        boolean canRemove = isEnabled() && getComponentCount() > 1;
        for (Component component : getComponents()) {
            // The cast holds because only rows are ever added to this panel.
            ArrayInputRow<?> row = (ArrayInputRow<?>) component;
            row.removeButton.setEnabled(canRemove);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      for(Component component : getComponents()) {
        component.setEnabled(enabled);
      }
      // This must run after the loop. Each row's setEnabled(true) turns its remove button on,
      // which would otherwise allow deleting the last remaining row.
      enableDisableRemoveButton();
    }

    public final String[] getValues() {
        // The array has one entry per row, in display order. For a combo row, the entry is its
        // selected choice.
        String[] values = new String[getComponents().length];
        for (int i = 0; i < getComponentCount(); i++) {
            Component component = getComponent(i);
            ArrayInputRow<?> row = (ArrayInputRow<?>) component;
            values[i] = row.getValue();
        }
        return values;
    }

    /**
     * Replaces all rows. An empty array leaves the panel with one fresh row.
     */
    public final void setValues(String[] values) {
        removeAll();
        // values must not be null, because its length is read without a check.
        for (int i = 0; i < values.length; i++) {
            ArrayInputRow<?> row = createInputRow();
            // For a combo row, a value that is not one of the choices leaves the existing
            // selection, since a non-editable JComboBox ignores unknown items.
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
