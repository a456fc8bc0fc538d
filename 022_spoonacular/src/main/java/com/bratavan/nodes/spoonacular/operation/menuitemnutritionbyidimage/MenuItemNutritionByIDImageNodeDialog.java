/*
 * Builds a single "Options" tab holding an Id text field and a Result Format combo box, and copies
 * values between those widgets and a settings object private to the dialog. On load, stored
 * settings are read into that object and then pushed into the widgets. On save, the field text and
 * the identifier of the selected mapper flow back into the object, which validates them before
 * writing them out. The widgets are created in the constructor, so they exist before either
 * callback runs.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionbyidimage;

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

/**
 * <code>NodeDialog</code> for the node. Has a single options tab.
 */
class MenuItemNutritionByIDImageNodeDialog extends NodeDialogPane {

    /**
     * This is a separate instance from the model's settings, so values reach the model only
     * through the NodeSettings written in saveSettingsTo.
     */
    private final MenuItemNutritionByIDImageNodeSettings nodeSettings =
            new MenuItemNutritionByIDImageNodeSettings();

    private JTextField id;

    private JComboBox<ResponseMapper> resultFormat;

    MenuItemNutritionByIDImageNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // GridBagLayout insets are: top, left, bottom, right.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;   // row of the next component
        constraints.gridx = 0;    // left-hand side labels
        constraints.weightx = 0;  // keep labels at their preferred width
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // The first row is laid out in three columns: a right-aligned label, an empty spacer
        // label, and the input, which takes all extra width.
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty JLabel fills the middle column, so the input widget always sits in column 2 on
        // every row.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, constraints);
        // The same constraints object is reused, so the row, column, weight, fill and anchor are
        // all reset before the second row is laid out.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box offers the entries of MAPPERS in array order; with the single mapper
        // defined there, it has exactly one choice.
        resultFormat = new JComboBox<>(MenuItemNutritionByIDImageNodeSettings.MAPPERS);
        // The ResponseMapper renderer decides how each mapper entry is displayed in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // Only the mapper's identifier string is stored, not the mapper object; the cast holds
        // because the combo box is filled only with ResponseMapper instances.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before saving means an empty or null result format throws
        // InvalidSettingsException, and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        // The mapper is looked up by its stored identifier; an identifier matching no entry in
        // MAPPERS makes getResponseMapper throw NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
