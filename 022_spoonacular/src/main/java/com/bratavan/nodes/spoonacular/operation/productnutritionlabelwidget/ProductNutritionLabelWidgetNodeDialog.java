/*
 * Builds the Swing options tab for the nutrition label node and moves values between its widgets
 * and the node's stored settings. createOptionsPanel lays out one row per setting in a
 * three-column grid, and the constructor adds it as the only tab. Each optional boolean setting
 * gets a value checkbox and an enable checkbox, and updateComponents greys out the value box while
 * its enable box is cleared. loadSettingsFrom fills the widgets from the stored settings through a
 * private settings object, and saveSettingsTo reads the widgets back, validates them and writes
 * them out.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelwidget;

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

/**
 * <code>NodeDialog</code> for the "ProductNutritionLabelWidget" Node.
 */
class ProductNutritionLabelWidgetNodeDialog extends NodeDialogPane {

    /**
     * Working copy of the settings that only carries values between the widgets and the
     * NodeSettings objects; it is a separate instance from the one the model holds.
     */
    private final ProductNutritionLabelWidgetNodeSettings nodeSettings =
            new ProductNutritionLabelWidgetNodeSettings();

    private JTextField id;
    /**
     * Each optional flag comes as a pair: the plain box holds the value that is sent, and the
     * Enabled box decides whether it is sent at all and whether the value box can be edited.
     */
    private JCheckBox defaultCss;
    private JCheckBox defaultCssEnabled;
    private JCheckBox showOptionalNutrients;
    private JCheckBox showOptionalNutrientsEnabled;
    private JCheckBox showZeroValues;
    private JCheckBox showZeroValuesEnabled;
    private JCheckBox showIngredients;
    private JCheckBox showIngredientsEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /** Constructor */
    ProductNutritionLabelWidgetNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory
                .createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        // Rows advance through gridy. Column 0 holds the right-aligned label, column 1 the enable
        // checkbox or a blank placeholder, and column 2 the input, which alone takes extra width
        // through weightx 1.
        gbc.gridy = 0;
        gbc.gridx = 0;

        gbc.weightx  = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        LabelButton id_label = new LabelButton("Id:");
        panel.add(id_label, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1, so the id field lands in the same column as the other
        // inputs even though id has no enable toggle.
        panel.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, gbc);

        gbc.gridy++;
        gbc.gridx = 0;

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        LabelButton defaultCss_label =
                new LabelButton("Default Css:");
        panel.add(defaultCss_label, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        defaultCssEnabled = new JCheckBox();
        // A click on the enable box fires an action event, so the value box's enabled state is
        // refreshed at once.
        defaultCssEnabled.addActionListener(e -> updateComponents());
        // A click on the label toggles the enable box in code. setSelected fires no action event,
        // so updateComponents has to be called here by hand.
        defaultCss_label.addActionListener(e -> {
            defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
            updateComponents();
        });
        panel.add(defaultCssEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Ticked sends true and unticked sends false, but only while the enable box to its left is
        // ticked.
        defaultCss = new JCheckBox("true");
        panel.add(defaultCss, gbc);

        gbc.gridy++;
        gbc.gridx = 0;

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        LabelButton showOptionalNutrients_label =
                new LabelButton("Show Optional Nutrients:");
        panel.add(showOptionalNutrients_label, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        showOptionalNutrientsEnabled = new JCheckBox();
        showOptionalNutrientsEnabled.addActionListener(e -> updateComponents());
        showOptionalNutrients_label.addActionListener(e -> {
            showOptionalNutrientsEnabled
                    .setSelected(!showOptionalNutrientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(showOptionalNutrientsEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        showOptionalNutrients = new JCheckBox("true");
        panel.add(showOptionalNutrients, gbc);

        gbc.gridy++;
        gbc.gridx = 0;

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        LabelButton showZeroValues_label =
                new LabelButton("Show Zero Values:");
        panel.add(showZeroValues_label, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        showZeroValuesEnabled = new JCheckBox();
        showZeroValuesEnabled.addActionListener(e -> updateComponents());
        showZeroValues_label.addActionListener(e -> {
            showZeroValuesEnabled.setSelected(!showZeroValuesEnabled.isSelected());
            updateComponents();
        });
        panel.add(showZeroValuesEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        showZeroValues = new JCheckBox("true");
        panel.add(showZeroValues, gbc);

        gbc.gridy++;
        gbc.gridx = 0;

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        LabelButton showIngredients_label =
                new LabelButton("Show Ingredients:");
        panel.add(showIngredients_label, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        showIngredientsEnabled = new JCheckBox();
        showIngredientsEnabled.addActionListener(e -> updateComponents());
        showIngredients_label.addActionListener(e -> {
            showIngredientsEnabled.setSelected(!showIngredientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(showIngredientsEnabled, gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        showIngredients = new JCheckBox("true");
        panel.add(showIngredients, gbc);

        gbc.gridy++;
        gbc.gridx = 0;

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;

        LabelButton resultFormat_label =
                new LabelButton("Result Format:");
        panel.add(resultFormat_label, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the shared MAPPERS instances, so loadSettingsFrom can select the object
        // that getResponseMapper returns directly.
        resultFormat =
                new JComboBox<>(ProductNutritionLabelWidgetNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, gbc);

        gbc.gridy++;
        return panel;
    }

    /** Update state (enabled) of components. */
    private void updateComponents() {
        // Only the enabled state changes. A disabled value box keeps its tick, and saveSettingsTo
        // still stores it.
        defaultCss.setEnabled(defaultCssEnabled.isSelected());
        showOptionalNutrients.setEnabled(showOptionalNutrientsEnabled.isSelected());
        showZeroValues.setEnabled(showZeroValuesEnabled.isSelected());
        showIngredients.setEnabled(showIngredientsEnabled.isSelected());
    }

    /** Evaluate dialog input field and store information into node settings. */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        // All widgets are copied into nodeSettings first, so validation sees the complete new
        // state. If validateSettings throws, nothing is written to settings.
        nodeSettings.id(id.getText());
        nodeSettings.defaultCss(defaultCss.isSelected());
        nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
        nodeSettings.showOptionalNutrients(showOptionalNutrients.isSelected());
        nodeSettings.showOptionalNutrientsEnabled(showOptionalNutrientsEnabled.isSelected());
        nodeSettings.showZeroValues(showZeroValues.isSelected());
        nodeSettings.showZeroValuesEnabled(showZeroValuesEnabled.isSelected());
        nodeSettings.showIngredients(showIngredients.isSelected());
        nodeSettings.showIngredientsEnabled(showIngredientsEnabled.isSelected());
        // Stores the mapper's identifier string rather than the object; getResponseMapper turns it
        // back into a mapper on load.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /** Read information from node settings and populate dialog fields. */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {

        // Missing keys fall back to defaults inside loadSettingsFrom, so an unconfigured node
        // opens with those defaults.
        nodeSettings.loadSettingsFrom(settings);

        id.setText(nodeSettings.id());
        defaultCss.setSelected(nodeSettings.defaultCss());
        defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
        showOptionalNutrients.setSelected(nodeSettings.showOptionalNutrients());
        showOptionalNutrientsEnabled.setSelected(nodeSettings.showOptionalNutrientsEnabled());
        showZeroValues.setSelected(nodeSettings.showZeroValues());
        showZeroValuesEnabled.setSelected(nodeSettings.showZeroValuesEnabled());
        showIngredients.setSelected(nodeSettings.showIngredients());
        showIngredientsEnabled.setSelected(nodeSettings.showIngredientsEnabled());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected on the enable boxes fires no action events, so the value boxes' enabled
        // state is synced once here, after every box is set.
        updateComponents();
    }
}
