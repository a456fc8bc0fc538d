/*
 * Builds the settings dialog for the recipe nutrition widget request, with one "Options" tab
 * holding a spinner for the recipe id and a combo box of response mappers. Loading copies stored
 * settings into a private settings object and then into the widgets. Saving runs the other way: it
 * reads the widgets into that object, validates it and only then writes it out, so a failed check
 * stops the save.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipenutritionwidgetbyid;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetRecipeNutritionWidgetByIDNodeDialog extends NodeDialogPane {

    /**
     * Working copy between the widgets and the KNIME settings, reused on every load and save.
     */
    private final GetRecipeNutritionWidgetByIDNodeSettings nodeSettings
            = new GetRecipeNutritionWidgetByIDNodeSettings();

    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;

    GetRecipeNutritionWidgetByIDNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
     * input widget. Only the widget gets weightx 1.0 and horizontal fill, so it takes any extra
     * width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel treats the null minimum and maximum as no bound, so any int can be
        // entered, in steps of 1.
        id = new JSpinner(new SpinnerNumberModel(GetRecipeNutritionWidgetByIDNodeSettings.ID_DEFAULT_VALUE,
            GetRecipeNutritionWidgetByIDNodeSettings.ID_MINIMUM_VALUE,
            GetRecipeNutritionWidgetByIDNodeSettings.ID_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(id, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The options are the shared MAPPERS instances, so the mapper returned by
        // getResponseMapper on load can be selected here.
        resultFormat = new JComboBox<>(GetRecipeNutritionWidgetByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((Integer) id.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Throws before anything is written if the result format is empty.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        // getResponseMapper throws if the stored format name matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
