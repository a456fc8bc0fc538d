/*
 * Defines the Swing dialog that edits the settings of the bulk recipe information request. The
 * constructor builds one "Options" tab: a text field for the ids, a pair of checkboxes for the
 * optional nutrition flag, and a combo box of response mappers. When the dialog opens,
 * loadSettingsFrom copies a settings object into the widgets. When it is applied, saveSettingsTo
 * copies the widgets back, validates them, and writes them out. updateComponents keeps the
 * nutrition value checkbox enabled only while its "enabled" checkbox is ticked.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformationbulk;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetRecipeInformationBulkNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the framework's settings; it is refilled from the
     * widgets or from stored settings on each save or load, so it holds no state of its own across
     * calls.
     */
    private final GetRecipeInformationBulkNodeSettings nodeSettings = new GetRecipeInformationBulkNodeSettings();

    private JTextField ids;
    private JCheckBox includeNutrition;
    /**
     * Decides whether the includeNutrition query parameter is sent at all, while includeNutrition
     * holds the value to send.
     */
    private JCheckBox includeNutritionEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetRecipeInformationBulkNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column of rows that have no enable checkbox, so all
        // three rows line up in a three-column grid.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton includeNutritionLabel = new LabelButton("Include Nutrition:");
        panel.add(includeNutritionLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeNutritionEnabled = new JCheckBox();
        // Ticking the enable box must immediately grey out or free the value box.
        includeNutritionEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the enable checkbox as if it were clicked directly, then
        // refreshes the enabled state the same way.
        includeNutritionLabel.addActionListener(e -> {
            includeNutritionEnabled.setSelected(!includeNutritionEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeNutritionEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        includeNutrition = new JCheckBox("true");
        panel.add(includeNutrition, c);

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
        // Offers the mappers defined in the settings class; the identifier of the chosen mapper is
        // what gets stored.
        resultFormat = new JComboBox<>(GetRecipeInformationBulkNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enables the value checkbox only while the enable checkbox is ticked; its selection is kept
     * either way, so it is still saved while disabled.
     */
    private void updateComponents() {
        includeNutrition.setEnabled(includeNutritionEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        nodeSettings.includeNutrition(includeNutrition.isSelected());
        nodeSettings.includeNutritionEnabled(includeNutritionEnabled.isSelected());
        // The combo holds ResponseMapper objects, so the selection is cast back before its
        // identifier is stored.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validates before writing, so an empty Ids field throws InvalidSettingsException and the
        // framework refuses to apply the dialog.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        ids.setText(nodeSettings.ids());
        includeNutrition.setSelected(nodeSettings.includeNutrition());
        includeNutritionEnabled.setSelected(nodeSettings.includeNutritionEnabled());
        // The mapper is looked up from the stored identifier; a stored identifier that matches no
        // mapper makes this lookup throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setSelected does not fire the action listeners, so the
        // enabled state would otherwise not match the loaded flag.
        updateComponents();
    }

}
