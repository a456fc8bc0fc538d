/*
 * Builds the single Options tab of the node dialog and moves values between its Swing widgets and
 * an AutocompleteRecipeSearchNodeSettings instance. Each optional parameter gets a row with a
 * label, an enable checkbox and an input, while the result format row has a combo box and no
 * checkbox. Loading copies the settings into the widgets and then calls updateComponents, so each
 * input's enabled state matches its checkbox. Saving copies the widgets back into the settings,
 * validates them and writes them out.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleterecipesearch;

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

class AutocompleteRecipeSearchNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only as a go-between during load and save; while the dialog is open, the
     * widgets hold the live state.
     */
    private final AutocompleteRecipeSearchNodeSettings nodeSettings = new AutocompleteRecipeSearchNodeSettings();

    private JTextField query;
    private JCheckBox queryEnabled;
    private JSpinner number;
    private JCheckBox numberEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    AutocompleteRecipeSearchNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each cell sets weightx, fill and
        // anchor again instead of keeping the previous cell's values.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // line 1

        c.gridy = 0;

        // label

        c.gridx = 0;
        // Labels sit in column 0, right-aligned and with no extra width; only the input column
        // (weightx 1) grows when the dialog is resized.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);

        // enabled checkbox

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        // The checkbox and a click on its label both end in updateComponents, which greys out the
        // text field when the parameter is off.
        queryEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code, and setSelected fires no action event, so
        // updateComponents must be called here explicitly.
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);

        // parameter

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, c);

        // line 2

        c.gridy++;

        // label

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);

        // enabled checkbox

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        numberLabel.addActionListener(e -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);

        // parameter

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's start value and range come from the settings constants (10, between 1 and
        // 100, step 1). All four values are Integers, so getValue later returns an Integer for the
        // cast in saveSettingsTo.
        number = new JSpinner(new SpinnerNumberModel(
                AutocompleteRecipeSearchNodeSettings.NUMBER_DEFAULT_VALUE,
                AutocompleteRecipeSearchNodeSettings.NUMBER_MINIMUM_VALUE,
                AutocompleteRecipeSearchNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(number, c);

        // line 3

        c.gridy++;

        // label

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        // placeholder instead of a checkbox (required parameter)

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that the combo box lines up with the other input
        // fields.
        panel.add(new JLabel(""), c);

        // parameter

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo items are the same mapper instances as MAPPERS, which lets loadSettingsFrom
        // select one by passing the instance returned by getResponseMapper.
        resultFormat = new JComboBox<>(AutocompleteRecipeSearchNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Reads only the two checkboxes; the result format combo box stays enabled at all times.
     */
    private void updateComponents() {
        query.setEnabled(queryEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.number((Integer) number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
