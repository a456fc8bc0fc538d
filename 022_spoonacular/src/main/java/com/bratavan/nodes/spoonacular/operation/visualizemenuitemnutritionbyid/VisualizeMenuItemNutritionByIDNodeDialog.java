/*
 * Builds the node's single Options tab and moves values between its Swing widgets and a
 * VisualizeMenuItemNutritionByIDNodeSettings holder. Each row has a label, an optional enable
 * checkbox and a value widget. The enable checkboxes for Default Css and Accept grey out their
 * value widgets through updateComponents. On load, stored settings go into the holder first and
 * then into the widgets. On save, the widgets are copied into the holder, validated, and only then
 * written out.
 */
package com.bratavan.nodes.spoonacular.operation.visualizemenuitemnutritionbyid;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog of the "Visualize Menu Item Nutrition by ID" node.
 */
class VisualizeMenuItemNutritionByIDNodeDialog extends NodeDialogPane {

    /**
     * Working copy used in both directions: saveSettingsTo fills it from the widgets before
     * writing, and loadSettingsFrom fills it from stored settings before updating the widgets.
     */
    private final VisualizeMenuItemNutritionByIDNodeSettings nodeSettings;

    private JSpinner id;
    private JCheckBox defaultCss;
    /**
     * These toggles decide whether the neighbouring value is sent at all, because the model adds
     * the defaultCss query parameter and the Accept header only when they are selected.
     */
    private JCheckBox defaultCssEnabled;
    private JComboBox<String> accept;
    private JCheckBox acceptEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The constructor.
     */
    VisualizeMenuItemNutritionByIDNodeDialog() {
        nodeSettings = new VisualizeMenuItemNutritionByIDNodeSettings();

        super.addTab("Options", createOptionsPanel());
    }

    /**
     * Creates the "Options" configuration panel.
     *
     * @return the panel with the "Options" configuration widgets
     */
    private Component createOptionsPanel() {
        // Every row uses three grid columns: a right-aligned label, then a toggle checkbox or an
        // empty placeholder, then the value widget. Only the value widget gets horizontal weight
        // and fill, so it takes the spare width.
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
        // The empty label keeps the middle column filled for Id, which has no toggle because the
        // model always puts the id into the request path.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The settings give null minimum and maximum, so the spinner is unbounded; it starts at 0
        // and steps by 1.
        id = new JSpinner(new SpinnerNumberModel(
                VisualizeMenuItemNutritionByIDNodeSettings.ID_DEFAULT_VALUE,
                VisualizeMenuItemNutritionByIDNodeSettings.ID_MINIMUM_VALUE,
                VisualizeMenuItemNutritionByIDNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton defaultCssLabel = new LabelButton("Default Css:");
        panel.add(defaultCssLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        defaultCssEnabled = new JCheckBox();
        defaultCssEnabled.addActionListener(e -> updateComponents());
        // A label click flips the checkbox in code, and setSelected fires no ActionEvent, so
        // updateComponents has to be called here explicitly.
        defaultCssLabel.addActionListener(e -> {
            defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
            updateComponents();
        });
        panel.add(defaultCssEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        defaultCss = new JCheckBox("true");
        panel.add(defaultCss, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton acceptLabel = new LabelButton("Accept:");
        panel.add(acceptLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        acceptEnabled = new JCheckBox();
        acceptEnabled.addActionListener(e -> updateComponents());
        acceptLabel.addActionListener(e -> {
            acceptEnabled.setSelected(!acceptEnabled.isSelected());
            updateComponents();
        });
        panel.add(acceptEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers the three media types from the settings; application/json comes first and is the
        // default.
        accept = new JComboBox<>(VisualizeMenuItemNutritionByIDNodeSettings.ACCEPT_VALUES);
        panel.add(accept, c);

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
        resultFormat = new JComboBox<>(VisualizeMenuItemNutritionByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Updates some components depending on the values of other components.
     */
    private void updateComponents() {
        // Only enables or disables the widgets; values in disabled widgets are still saved, just
        // not sent by the model.
        defaultCss.setEnabled(defaultCssEnabled.isSelected());

        accept.setEnabled(acceptEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model was built from Integer values, so getValue yields an Integer.
        nodeSettings.id(((Integer) id.getValue()).intValue());
        nodeSettings.defaultCss(defaultCss.isSelected());
        nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
        nodeSettings.accept((String) accept.getSelectedItem());
        nodeSettings.acceptEnabled(acceptEnabled.isSelected());

        // Stores the mapper's identifier string; getResponseMapper later resolves it back by
        // matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty result-format identifier aborts
        // the save with an InvalidSettingsException.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        defaultCss.setSelected(nodeSettings.defaultCss());
        defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
        accept.setSelectedItem(nodeSettings.accept());
        acceptEnabled.setSelected(nodeSettings.acceptEnabled());

        // getResponseMapper throws if the stored identifier matches none of MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // The values above were set with setSelected, which fires no action listeners, so the
        // enabled state of the value widgets is synced here.
        updateComponents();
    }
}
