/*
 * Builds the node's single "Options" tab, where the user enters an ingredient name and picks a
 * result format from GetIngredientSubstitutesNodeSettings.MAPPERS. The dialog keeps its own
 * settings object. Loading copies the stored values into the text field and combo box. Saving
 * copies them back, validates them, and writes them out for the node model to read.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutes;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetIngredientSubstitutesNodeDialog extends NodeDialogPane {

    /**
     * Working copy that only bridges the Swing components and the NodeSettings objects; every load
     * refreshes it and every save overwrites it.
     */
    private final GetIngredientSubstitutesNodeSettings nodeSettings = new GetIngredientSubstitutesNodeSettings();

    private JTextField ingredientName;
    private JComboBox<ResponseMapper> resultFormat;

    GetIngredientSubstitutesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows in a three-column grid: a right-anchored label, an empty JLabel spacer,
     * and an input that takes all spare width (weightx 1, horizontal fill). Each row resets gridx
     * to 0 and the column constraints, then advances gridy.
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
        final LabelButton ingredientLabel = new LabelButton("Ingredient Name:");
        panel.add(ingredientLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ingredientName = new JTextField(30);
        panel.add(ingredientName, c);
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
        // The combo box lists the same static mapper instances that getResponseMapper returns
        // from, so setSelectedItem in loadSettingsFrom can match the loaded mapper.
        resultFormat = new JComboBox<>(GetIngredientSubstitutesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Empty hook run after loading; no component currently depends on another.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The components are copied into nodeSettings first so that validateSettings checks what
        // the user entered. A blank name throws InvalidSettingsException with the "Ingredient
        // Name" message, and nothing is written.
        nodeSettings.ingredientName(ingredientName.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // getResponseMapper throws if the stored identifier names no entry of MAPPERS; the text
        // field has already been set at that point, but the combo box has not.
        nodeSettings.loadSettingsFrom(settings);
        ingredientName.setText(nodeSettings.ingredientName());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
