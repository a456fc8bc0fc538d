/*
 * Edits a variable-length list of strings as a vertical stack of rows, where each row holds one
 * input widget followed by a remove button and an add button. The static factories pick the widget
 * kind by supplying a row factory, which the panel calls whenever it needs a fresh row, so all
 * rows in one panel are of the same kind. The row buttons call back into the owning panel to
 * insert or delete rows. After each change the panel works out again whether remove buttons may be
 * used. getValues and setValues convert between the rows and a string array in top-to-bottom
 * order.
 */
package com.bratavan.nodes.stirlingpdf.v1;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ArrayInput extends JPanel {

    /**
     * Set once in the constructor and called with this panel to make the first row, each row added
     * by a button and each row rebuilt by setValues.
     */
    private Function<ArrayInput, ? extends ArrayInputRow<?>> rowFactory;

    /**
     * Lays out the wrapped component so it stretches horizontally, followed by two fixed-width
     * buttons; subclasses only map the component to and from a string.
     */
    private static abstract class ArrayInputRow<C extends JComponent> extends JPanel {

        protected final C component;
        private final JButton removeButton;
        private final JButton addButton;

        ArrayInputRow(final ArrayInput parent, final C component) {
            this.component = component;
            setLayout(new GridBagLayout());
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            // gridy starts as RELATIVE (-1), so this places all three cells on grid row 0.
            constraints.gridy = constraints.gridy + 1;
            constraints.weightx = 1.0;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            this.add(component, constraints);

            constraints.gridx = constraints.gridx + 1;
            constraints.weightx = 0.0;
            constraints.fill = GridBagConstraints.NONE;

            removeButton = new JButton("\u2013" /* en dash */);
            final Dimension removeButtonSize = removeButton.getPreferredSize();
            // Only the width is forced to 40 pixels; the preferred height is kept, so both buttons
            // line up with the input.
            removeButtonSize.width = 40;
            removeButton.setPreferredSize(removeButtonSize);
            removeButton.addActionListener(e -> {
                // The row passes itself, so the parent can find it among its children.
                parent.removeRow(this);
            });
            this.add(removeButton, constraints);

            constraints.gridx = constraints.gridx + 1;

            addButton = new JButton("+");
            final Dimension addButtonSize = addButton.getPreferredSize();
            addButtonSize.width = 40;
            addButton.setPreferredSize(addButtonSize);
            addButton.addActionListener(e -> {
                parent.addRowAfter(this);
            });
            this.add(addButton, constraints);
        }

        @Override
        public final void setEnabled(boolean enabled) {
            // Enabling a row also enables its remove button; the owning panel then turns that
            // button back off through enableDisableRemoveButton when only one row remains.
            super.setEnabled(enabled);
            component.setEnabled(enabled);
            removeButton.setEnabled(enabled);
            addButton.setEnabled(enabled);
        }

        abstract String getValue();

        abstract void setValue(final String value);
    }

    private final static class TextFieldArrayInputRow extends ArrayInputRow<JTextField> {

        TextFieldArrayInputRow(final ArrayInput parent) {
            super(parent, new JTextField(15));
        }

        String getValue() {
            return this.component.getText();
        }

        void setValue(final String value) {
            this.component.setText(value);
        }
    }

    private final static class ComboBoxArrayInputRow extends ArrayInputRow<JComboBox<String>> {

        ComboBoxArrayInputRow(final ArrayInput parent, final String[] values) {
            super(parent, new JComboBox<>(values));
        }

        String getValue() {
            // The combo box is not editable by default, so the result is one of the supplied
            // strings, or null when the list is empty.
            return (String) this.component.getSelectedItem();
        }

        void setValue(final String value) {
            // In a non-editable combo box, a value that is not in the list leaves the current
            // selection unchanged.
            this.component.setSelectedItem(value);
        }
    }

    private final static class FilePickerArrayInputRow extends ArrayInputRow<FilePicker> {

        FilePickerArrayInputRow(final ArrayInput parent) {
            super(parent, new FilePicker());
        }

        String getValue() {
            return this.component.getFile();
        }

        void setValue(final String value) {
            this.component.setFile(value);
        }
    }

    private ArrayInput(final Function<ArrayInput, ? extends ArrayInputRow<?>> rowFactory) {
        // One column with any number of equal-height rows; the constructor adds a first row, so
        // there is always something to edit.
        setLayout(new GridLayout(0, 1));

        this.rowFactory = rowFactory;
        this.add(createInputRow());
        enableDisableRemoveButton();
    }

    public static ArrayInput textFields() {
        return new ArrayInput(input -> new TextFieldArrayInputRow(input));
    }

    public static ArrayInput comboBoxes(final String[] values) {
        return new ArrayInput(input -> new ComboBoxArrayInputRow(input, values));
    }

    public static ArrayInput filePickers() {
        return new ArrayInput(input -> new FilePickerArrayInputRow(input));
    }

    private void addRowAfter(final ArrayInputRow<?> arrayInputRow) {
        // Inserts just after the clicked row: with rows A, B, C, pressing + on B gives index 1 + 1
        // = 2, which puts the new row between B and C.
        final int index = Arrays.asList(this.getComponents()).indexOf(arrayInputRow) + 1;
        this.add(createInputRow(), index);
        enableDisableRemoveButton();
        // Without revalidate the layout would not pick up the added or removed child.
        this.revalidate();
    }

    private void removeRow(final ArrayInputRow<?> arrayInputRow) {
        this.remove(arrayInputRow);
        enableDisableRemoveButton();
        this.revalidate();
    }

    private void enableDisableRemoveButton() {
        // the last remaining row cannot be removed
        boolean canRemove = this.isEnabled() && this.getComponentCount() > 1;
        // Casts every child to a row, so this panel must hold nothing but rows; while the panel is
        // disabled, every remove button stays off.
        for (Component component : this.getComponents()) {
            ArrayInputRow<?> row = (ArrayInputRow<?>) component;
            row.removeButton.setEnabled(canRemove);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This loop switches each row's remove button on along with the row, so
        // enableDisableRemoveButton has to run after it.
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
        enableDisableRemoveButton();
    }

    public final String[] getValues() {
        // One slot per row in display order; a slot is null when an empty combo box has no
        // selection.
        final String[] values = new String[this.getComponents().length];
        for (int i = 0; i < this.getComponentCount(); i++) {
            final Component component = this.getComponent(i);
            final ArrayInputRow<?> row = (ArrayInputRow<?>) component;
            values[i] = row.getValue();
        }
        return values;
    }

    /**
     * Replaces every row with one row per value. An empty array leaves one fresh row.
     */
    public final void setValues(final String[] values) {
        // values must not be null; the rows are rebuilt from the factory rather than reused, so
        // each value goes into a fresh widget.
        this.removeAll();
        for (int i = 0; i < values.length; i++) {
            final ArrayInputRow<?> row = createInputRow();
            row.setValue(values[i]);
            this.add(row, i);
        }
        // Covers an empty array, because the panel must never be left without a row.
        if (this.getComponentCount() == 0) {
            this.add(createInputRow());
        }
        enableDisableRemoveButton();
    }

    private final ArrayInputRow<?> createInputRow() {
        return this.rowFactory.apply(this);
    }
}
