/*
 * Builds the node's single "Options" tab and moves values between its widgets and a
 * RecipeNutritionLabelImageNodeSettings instance held by the dialog. Each of the three boolean
 * query options gets a row with a gate checkbox and a value checkbox. The gate decides whether the
 * value box is editable, and clicking the row's label toggles the gate. loadSettingsFrom reads the
 * stored settings into that instance, pushes them into the widgets, then calls updateComponents so
 * the enabled states match the loaded gates. saveSettingsTo runs the reverse path and validates
 * before anything is written.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelimage;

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
 * <code>NodeDialog</code> for the "RecipeNutritionLabelImage" Node.
 */
class RecipeNutritionLabelImageNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the framework's settings store; it is separate from
     * the instance the node model holds, so the two only meet through saved NodeSettings.
     */
    private final RecipeNutritionLabelImageNodeSettings nodeSettings;
    
    private JTextField id;
    private JCheckBox showOptionalNutrients;
    /**
     * Each *Enabled checkbox is a gate: its state is saved as its own setting and decides whether
     * the model sends the paired query parameter at all, while the unsuffixed checkbox holds the
     * true/false value sent.
     */
    private JCheckBox showOptionalNutrientsEnabled;
    private JCheckBox showZeroValues;
    private JCheckBox showZeroValuesEnabled;
    private JCheckBox showIngredients;
    private JCheckBox showIngredientsEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel must be built here, before the framework calls loadSettingsFrom or saveSettingsTo,
     * because both dereference the widget fields that createOptionsPanel assigns.
     */
    RecipeNutritionLabelImageNodeDialog() {
        nodeSettings = new RecipeNutritionLabelImageNodeSettings();
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Lays out a three-column grid: column 0 holds the label anchored east, column 1 holds a gate
     * checkbox or an empty placeholder, and column 2 holds the value widget, which stretches with
     * weightx 1.0. One GridBagConstraints object is reused, so each row resets gridx, weightx,
     * fill and anchor before adding, or the previous row's values would leak in.
     */
    private Component createOptionsPanel() {
        final JPanel panel;
        final GridBagConstraints c;
        final LabelButton idLabel;
        final LabelButton showOptionalNutrientsLabel;
        final LabelButton showZeroValuesLabel;
        final LabelButton showIngredientsLabel;
        final LabelButton resultFormatLabel;
        
        panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        
        // data binding
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the id field lands in column 2, aligned with the other
        // value widgets.
        panel.add(new JLabel(""), c); // placeholder
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        showOptionalNutrientsLabel = new LabelButton("Show Optional Nutrients:");
        panel.add(showOptionalNutrientsLabel, c);
        
        // data binding
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        showOptionalNutrientsEnabled = new JCheckBox();
        showOptionalNutrientsEnabled.addActionListener(
                event -> this.updateComponents());
        // Clicking the label flips the gate; updateComponents is called explicitly because
        // AbstractButton.setSelected does not fire ActionEvents, so the gate's own listener would
        // not run.
        showOptionalNutrientsLabel.addActionListener(event -> {
                    showOptionalNutrientsEnabled.setSelected(!showOptionalNutrientsEnabled.isSelected());
                    this.updateComponents();
                });
        panel.add(showOptionalNutrientsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The "true" caption reflects what is sent: a ticked box becomes the query value "true",
        // an unticked one "false".
        showOptionalNutrients = new JCheckBox("true");
        panel.add(showOptionalNutrients, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        showZeroValuesLabel = new LabelButton("Show Zero Values:");
        panel.add(showZeroValuesLabel, c);
        
        // data binding
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        showZeroValuesEnabled = new JCheckBox();
        showZeroValuesEnabled.addActionListener(
                event -> this.updateComponents());
        showZeroValuesLabel.addActionListener(event -> {
                    showZeroValuesEnabled.setSelected(!showZeroValuesEnabled.isSelected());
                    this.updateComponents();
                });
        panel.add(showZeroValuesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        showZeroValues = new JCheckBox("true");
        panel.add(showZeroValues, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        showIngredientsLabel = new LabelButton("Show Ingredients:");
        panel.add(showIngredientsLabel, c);
        
        // data binding
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        showIngredientsEnabled = new JCheckBox();
        showIngredientsEnabled.addActionListener(
                event -> this.updateComponents());
        showIngredientsLabel.addActionListener(event -> {
                    showIngredientsEnabled.setSelected(!showIngredientsEnabled.isSelected());
                    this.updateComponents();
                });
        panel.add(showIngredientsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        showIngredients = new JCheckBox("true");
        panel.add(showIngredients, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        
        // data binding
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // placeholder
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from the shared MAPPERS array, the same instances getResponseMapper
        // returns, so selecting a loaded mapper by identity works; the custom renderer decides how
        // each mapper is shown.
        resultFormat = new JComboBox<>(RecipeNutritionLabelImageNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        
        return panel;
    }

    /**
     * A value checkbox is editable only while its gate is ticked; disabling it keeps its selected
     * state, and that state is still saved and restored.
     */
    private void updateComponents() {
        showOptionalNutrients.setEnabled(showOptionalNutrientsEnabled.isSelected());
        showZeroValues.setEnabled(showZeroValuesEnabled.isSelected());
        showIngredients.setEnabled(showIngredientsEnabled.isSelected());
    }
    
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied into nodeSettings before validation, so the check sees exactly
        // what the user entered.
        nodeSettings.id(id.getText());
        nodeSettings.showOptionalNutrients(showOptionalNutrients.isSelected());
        nodeSettings.showOptionalNutrientsEnabled(showOptionalNutrientsEnabled.isSelected());
        nodeSettings.showZeroValues(showZeroValues.isSelected());
        nodeSettings.showZeroValuesEnabled(showZeroValuesEnabled.isSelected());
        nodeSettings.showIngredients(showIngredients.isSelected());
        nodeSettings.showIngredientsEnabled(showIngredientsEnabled.isSelected());
        // Only the mapper's identifier string is stored; getResponseMapper maps it back to a
        // MAPPERS entry on load.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an InvalidSettingsException (for example an empty
        // result format) stops the apply and leaves the stored settings unchanged.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to defaults inside loadSettingsFrom, so a fresh node shows an
        // empty id and all gates off.
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        showOptionalNutrients.setSelected(nodeSettings.showOptionalNutrients());
        showOptionalNutrientsEnabled.setSelected(nodeSettings.showOptionalNutrientsEnabled());
        showZeroValues.setSelected(nodeSettings.showZeroValues());
        showZeroValuesEnabled.setSelected(nodeSettings.showZeroValuesEnabled());
        showIngredients.setSelected(nodeSettings.showIngredients());
        showIngredientsEnabled.setSelected(nodeSettings.showIngredientsEnabled());
        // getResponseMapper returns an element of MAPPERS, the same objects the combo box was
        // built from, so the matching entry is selected.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Required after the setSelected calls above, which fire no action listeners, so value
        // checkboxes would otherwise keep stale enabled states.
        updateComponents();
    }
}
