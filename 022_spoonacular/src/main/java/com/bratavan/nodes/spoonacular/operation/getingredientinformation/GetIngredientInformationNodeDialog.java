/*
 * Builds the single "Options" tab of the node dialog that edits the ingredient-information
 * request: a spinner for the id, two optional text fields (amount and unit), each switched on by a
 * checkbox, and a combo box of response mappers. The dialog keeps its own settings object as a
 * staging copy. loadSettingsFrom reads stored settings into it and copies them into the widgets.
 * saveSettingsTo copies the widgets back, validates and writes. updateComponents enables each text
 * field only while its checkbox is ticked, so it must run after any programmatic change to a
 * checkbox.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientinformation;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetIngredientInformationNodeDialog extends NodeDialogPane {

    /**
     * Staging copy reused on every load and save. saveSettingsTo overwrites all six values before
     * writing, so nothing stale from an earlier load is saved.
     */
    private final GetIngredientInformationNodeSettings nodeSettings = new GetIngredientInformationNodeSettings();

    private JSpinner id;

    private JTextField amount;

    private JCheckBox amountEnabled;

    private JTextField unit;

    private JCheckBox unitEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetIngredientInformationNodeDialog() {
        // The widget fields are only assigned inside createOptionsPanel, so load and save depend
        // on this constructor having built the panel first.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns. Column 0 holds a right-aligned label, column 1 holds a
     * checkbox or an empty placeholder, and column 2 holds the input, which takes all spare width
     * (weightx 1). gridy moves down one row after each group.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that the id spinner lines up with the amount and unit
        // fields, whose checkboxes sit in that column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Both bounds are null, so SpinnerNumberModel leaves the id unbounded in both directions.
        // The step is 1, and the Integer values keep getValue returning an Integer.
        id = new JSpinner(
            new SpinnerNumberModel(GetIngredientInformationNodeSettings.ID_DEFAULT_VALUE,
                GetIngredientInformationNodeSettings.ID_MINIMUM_VALUE,
                GetIngredientInformationNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton amountLabel = new LabelButton("Amount:");
        panel.add(amountLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        amountEnabled = new JCheckBox();
        amountEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's ActionListener, so a click on the label has to
        // call updateComponents itself after toggling.
        amountLabel.addActionListener(e -> {
            amountEnabled.setSelected(!amountEnabled.isSelected());
            updateComponents();
        });
        panel.add(amountEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns only set the preferred width; the horizontal fill still stretches the
        // field to the column.
        amount = new JTextField(30);
        panel.add(amount, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton unitLabel = new LabelButton("Unit:");
        panel.add(unitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        unitEnabled = new JCheckBox();
        unitEnabled.addActionListener(e -> updateComponents());
        unitLabel.addActionListener(e -> {
            unitEnabled.setSelected(!unitEnabled.isSelected());
            updateComponents();
        });
        panel.add(unitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        unit = new JTextField(30);
        panel.add(unit, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the actual mapper instances from MAPPERS, so a later setSelectedItem
        // with one of those instances selects it.
        resultFormat = new JComboBox<>(GetIngredientInformationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disabling only greys out a field and keeps its text. That text is still saved, and the model
     * sends it only when the matching flag is set.
     */
    private void updateComponents() {
        amount.setEnabled(amountEnabled.isSelected());
        unit.setEnabled(unitEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast holds because the spinner model was built from Integer values.
        nodeSettings.id(((Integer)id.getValue()).intValue());
        nodeSettings.amount(amount.getText());
        nodeSettings.amountEnabled(amountEnabled.isSelected());
        nodeSettings.unit(unit.getText());
        nodeSettings.unitEnabled(unitEnabled.isSelected());
        // Only the mapper's identifier string is stored. If validateSettings throws, the save
        // stops before anything is written to settings.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Missing keys fall back to defaults, so a fresh node shows id 0 and empty amount and unit
        // fields, because setText(null) clears a text field.
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        amount.setText(nodeSettings.amount());
        amountEnabled.setSelected(nodeSettings.amountEnabled());
        unit.setText(nodeSettings.unit());
        unitEnabled.setSelected(nodeSettings.unitEnabled());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS. On
        // success it returns the same instance that the combo box holds.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This runs after the checkboxes are set, because setSelected fired no listener and the
        // fields would otherwise keep their earlier enabled state.
        updateComponents();
    }

}
