/*
 * Shows an editable list of string values as a vertical stack of rows, one row per line, each
 * holding an editor plus a remove button and an add button. When a value array is given to the
 * constructor, every row is a combo box limited to those values; otherwise every row is a free
 * text field. A row's buttons call back into the owning panel, which inserts a new row right after
 * it or removes it. The panel then recomputes which remove buttons may be used and revalidates the
 * layout. getValues reads the rows from top to bottom, and setValues rebuilds them from an array.
 */
package com.bratavan.nodes.jira.v3;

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
 * A panel to input an array of values.
 *
 */
@SuppressWarnings("serial")
public final class ArrayInput extends JPanel {

    /**
     * Base for one row; subclasses choose the editor type and how a string is read from it or
     * written to it.
     */
    private abstract static class ArrayInputRow<C extends JComponent> extends JPanel {

        protected final C component;

        private final JButton removeButton;
        private final JButton addButton;

        /**
         * The editor takes column 0 with all the horizontal weight, and the two buttons follow in
         * columns 1 and 2 at fixed size, so extra width goes only to the editor.
         */
        ArrayInputRow(final ArrayInput parent, final C component) {
            super();
            this.component = component;
            setLayout(new GridBagLayout());
            final GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy++;
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            add(component, c);
            c.gridx++;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            removeButton = new JButton("\u2013");
            final Dimension removeButtonSize = removeButton.getPreferredSize();
            // Only the width is forced to 40 pixels; the button keeps the height from its default
            // preferred size.
            removeButtonSize.width = 40;
            removeButton.setPreferredSize(removeButtonSize);
            // The lambda captures this row, so the parent removes exactly the row whose button was
            // pressed.
            removeButton.addActionListener((e) -> parent.removeRow(this));
            add(removeButton, c);
            c.gridx++;
            addButton = new JButton("+");
            final Dimension addButtonSize = addButton.getPreferredSize();
            addButtonSize.width = 40;
            addButton.setPreferredSize(addButtonSize);
            addButton.addActionListener((e) -> parent.addRowAfter(this));
            add(addButton, c);
        }

        /**
         * Passes the state on to the editor and both buttons, since disabling a JPanel does not
         * disable its children.
         */
        @Override
        public final void setEnabled(final boolean enabled) {
            super.setEnabled(enabled);
            component.setEnabled(enabled);
            removeButton.setEnabled(enabled);
            addButton.setEnabled(enabled);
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

    /**
     * Choices for combo-box rows, or null for text-field rows; every createInputRow call reads it,
     * so all rows of one panel are of the same kind.
     */
    private final String[] values;

    /**
     * Creates a new array input component.
     */
    public ArrayInput() {
        this(null);
    }

    /**
     * Creates a new array component that offers only the specified values for
     * selection.
     *
     * @param values
     *            the selectable values.
     */
    public ArrayInput(final String[] values) {
        super();
        // Zero rows and one column make the grid grow by one line for each added row.
        setLayout(new GridLayout(0, 1));
        this.values = values;
        // Starts with one empty row so that an add button exists from the start.
        add(createInputRow());
        enableDisableRemoveButton();
    }

    private void addRowAfter(final ArrayInputRow<?> arrayInputRow) {
        // The new row goes directly below the clicked one: with rows A, B, C, pressing + on B
        // finds index 1 and adds at 2, giving A, B, new, C.
        final int index = Arrays.asList(getComponents()).indexOf(arrayInputRow) + 1;
        add(createInputRow(), index);
        enableDisableRemoveButton();
        // revalidate is needed because adding a child to a visible container does not lay it out
        // again by itself.
        revalidate();
    }

    private void removeRow(final ArrayInputRow<?> arrayInputRow) {
        remove(arrayInputRow);
        enableDisableRemoveButton();
        revalidate();
    }

    private void enableDisableRemoveButton() {
        // Remove buttons work only while the panel is enabled and holds at least two rows, so the
        // last row cannot be removed: with one row canRemove is false. Every child is cast to
        // ArrayInputRow, which holds because this panel only ever receives rows.
        final boolean canRemove = isEnabled() && getComponentCount() > 1;
        for (final Component component : getComponents()) {
            final ArrayInputRow<?> row = (ArrayInputRow<?>) component;
            row.removeButton.setEnabled(canRemove);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Each row is switched first, which also switches its remove button; the recount
        // afterwards disables remove buttons again where only one row is left.
        super.setEnabled(enabled);
        for (final Component component : getComponents()) {
            component.setEnabled(enabled);
        }
        enableDisableRemoveButton();
    }

    /**
     * @return the values set in this component.
     */
    public final String[] getValues() {
        // Index i of the result matches the row's position from top to bottom.
        final String[] values = new String[getComponents().length];
        for (int i = 0; i < getComponentCount(); i++) {
            final Component component = getComponent(i);
            final ArrayInputRow<?> row = (ArrayInputRow<?>) component;
            values[i] = row.getValue();
        }
        return values;
    }

    /**
     * Sets the values for this component.
     *
     * @param values
     *            the values to set.
     */
    public final void setValues(final String[] values) {
        // Replaces every row. An empty array is shown as one empty row, so an add button always
        // exists. New rows start enabled whatever the panel's state.
        removeAll();
        for (int i = 0; i < values.length; i++) {
            final ArrayInputRow<?> row = createInputRow();
            row.setValue(values[i]);
            add(row, i);
        }
        if (getComponentCount() == 0) {
            add(createInputRow());
        }
        // Remove buttons follow both the panel's enabled state and the new row count, unlike the
        // other controls of the new rows.
        enableDisableRemoveButton();
    }

    private final ArrayInputRow<?> createInputRow() {
        // Non-null choices give a combo-box row; null gives a text-field row 15 columns wide.
        if (values != null) {
            return new ComboBoxArrayInputRow(this, values);
        }
        return new TextFieldArrayInputRow(this);
    }

}
