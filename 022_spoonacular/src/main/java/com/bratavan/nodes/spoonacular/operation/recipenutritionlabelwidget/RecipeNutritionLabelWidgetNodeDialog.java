/*
 * Builds the Options tab for the nutrition label node and copies values between its Swing widgets
 * and a RecipeNutritionLabelWidgetNodeSettings instance. Each optional boolean parameter gets two
 * check boxes: an unlabeled one in the middle column that says whether the parameter is sent at
 * all, and a "true" box on the right that holds its value, which updateComponents greys out while
 * the first is cleared. Loading fills the settings object from the framework and then the widgets;
 * saving goes the other way and validates before writing. updateComponents has to run after
 * loading because setSelected on a check box fires no action listeners.
 */
package com.bratavan.nodes.spoonacular.operation.recipenutritionlabelwidget;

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

class RecipeNutritionLabelWidgetNodeDialog extends NodeDialogPane {

    /**
     * Go-between for load and save only; the node model keeps its own settings instance, so values
     * reach it only through the framework's settings objects.
     */
    private final RecipeNutritionLabelWidgetNodeSettings nodeSettings = new RecipeNutritionLabelWidgetNodeSettings();

    /**
     * Recipe id as free text; it is stored as a string and not checked by this dialog.
     */
    private JTextField id;
    /**
     * Value box: its selected state is the boolean sent for the parameter, once the matching
     * enable box is ticked.
     */
    private JCheckBox defaultCss;
    /**
     * Enable box: decides whether defaultCss is sent at all and whether the value box beside it
     * can be edited.
     */
    private JCheckBox defaultCssEnabled;
    private JCheckBox showOptionalNutrients;
    private JCheckBox showOptionalNutrientsEnabled;
    private JCheckBox showZeroValues;
    private JCheckBox showZeroValuesEnabled;
    private JCheckBox showIngredients;
    private JCheckBox showIngredientsEnabled;
    /**
     * Lists RecipeNutritionLabelWidgetNodeSettings.MAPPERS; only the chosen item's identifier is
     * saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    RecipeNutritionLabelWidgetNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per parameter in a three-column GridBagLayout: the label anchored east in
     * column 0, the enable box or an empty JLabel in column 1, and the editor in column 2, which
     * alone gets weightx 1 and so takes any extra width. The one constraints object is reused, so
     * each row resets gridx, weightx, fill and anchor before adding.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Placeholder fills column 1 for a row with no enable box, so the text field lines up with
        // the editors below it.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton defaultCssLabel = new LabelButton("Default Css:");
        panel.add(defaultCssLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        defaultCssEnabled = new JCheckBox();
        // A click on the box itself has already toggled it, so only the enabled state of the value
        // box needs refreshing.
        defaultCssEnabled.addActionListener(e -> updateComponents());
        // The label works as a second toggle for the enable box; setSelected fires no action
        // listener, so updateComponents is called by hand.
        defaultCssLabel.addActionListener(e -> {
            defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
            updateComponents();
        });
        panel.add(defaultCssEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The "true" text labels the box: selected sends true, cleared sends false, but only while
        // the row is enabled.
        defaultCss = new JCheckBox("true");
        panel.add(defaultCss, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton showOptionalNutrientsLabel = new LabelButton("Show Optional Nutrients:");
        panel.add(showOptionalNutrientsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Same enable-toggle wiring as the Default Css row, here for showOptionalNutrients.
        showOptionalNutrientsEnabled = new JCheckBox();
        showOptionalNutrientsEnabled.addActionListener(e -> updateComponents());
        showOptionalNutrientsLabel.addActionListener(e -> {
            showOptionalNutrientsEnabled.setSelected(!showOptionalNutrientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(showOptionalNutrientsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        showOptionalNutrients = new JCheckBox("true");
        panel.add(showOptionalNutrients, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton showZeroValuesLabel = new LabelButton("Show Zero Values:");
        panel.add(showZeroValuesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        showZeroValuesEnabled = new JCheckBox();
        showZeroValuesEnabled.addActionListener(e -> updateComponents());
        showZeroValuesLabel.addActionListener(e -> {
            showZeroValuesEnabled.setSelected(!showZeroValuesEnabled.isSelected());
            updateComponents();
        });
        panel.add(showZeroValuesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        showZeroValues = new JCheckBox("true");
        panel.add(showZeroValues, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton showIngredientsLabel = new LabelButton("Show Ingredients:");
        panel.add(showIngredientsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        showIngredientsEnabled = new JCheckBox();
        showIngredientsEnabled.addActionListener(e -> updateComponents());
        showIngredientsLabel.addActionListener(e -> {
            showIngredientsEnabled.setSelected(!showIngredientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(showIngredientsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        showIngredients = new JCheckBox("true");
        panel.add(showIngredients, c);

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
        // The combo box is filled from the shared static MAPPERS array; ResponseMapper's renderer
        // decides how each entry is shown.
        resultFormat = new JComboBox<>(RecipeNutritionLabelWidgetNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Greys out each value box while its enable box is cleared; the value keeps its state and is
     * still saved, but the model sends it only when the enable flag is set.
     */
    private void updateComponents() {
        defaultCss.setEnabled(defaultCssEnabled.isSelected());
        showOptionalNutrients.setEnabled(showOptionalNutrientsEnabled.isSelected());
        showZeroValues.setEnabled(showZeroValuesEnabled.isSelected());
        showIngredients.setEnabled(showIngredientsEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings, disabled value boxes included, so a value survives
     * being switched off and on again. validateSettings runs before anything is written, so a
     * missing result format throws InvalidSettingsException and leaves the settings object
     * untouched.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        nodeSettings.defaultCss(defaultCss.isSelected());
        nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
        nodeSettings.showOptionalNutrients(showOptionalNutrients.isSelected());
        nodeSettings.showOptionalNutrientsEnabled(showOptionalNutrientsEnabled.isSelected());
        nodeSettings.showZeroValues(showZeroValues.isSelected());
        nodeSettings.showZeroValuesEnabled(showZeroValuesEnabled.isSelected());
        nodeSettings.showIngredients(showIngredients.isSelected());
        nodeSettings.showIngredientsEnabled(showIngredientsEnabled.isSelected());
        // getSelectedItem returns Object, so it is cast back to ResponseMapper; only its
        // identifier string is kept.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Reads the framework settings into nodeSettings first, then pushes each value into its
     * widget; keys that are absent take the defaults from the settings class.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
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
        // getResponseMapper looks the stored identifier up in MAPPERS and throws when none
        // matches, so an unknown format fails here before the widgets are refreshed.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the setSelected calls above fire no action listeners, so the value boxes
        // would otherwise keep their earlier enabled state.
        updateComponents();
    }

}
