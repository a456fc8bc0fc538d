/*
 * Builds the settings dialog for the recipe search by ingredients node and copies values between
 * its Swing widgets and a settings object. Each optional query parameter gets one grid row with a
 * clickable label, an enable checkbox and a value editor, while the result format row has only a
 * label and a combo box. loadSettingsFrom fills nodeSettings from stored settings and pushes the
 * values into the widgets, and saveSettingsTo reads the widgets back into the same nodeSettings,
 * validates it and writes it out. updateComponents keeps each of the five value editors editable
 * only while its checkbox is ticked, and must run after any change to a checkbox made in code.
 */
package com.bratavan.nodes.spoonacular.operation.searchrecipesbyingredients;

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

class SearchRecipesByIngredientsNodeDialog extends NodeDialogPane {
    /**
     * Working copy shared by load and save; saveSettingsTo overwrites every one of its fields from
     * the widgets before validating, so nothing stale from an earlier load can leak into the saved
     * settings.
     */
    private final SearchRecipesByIngredientsNodeSettings nodeSettings = new SearchRecipesByIngredientsNodeSettings();

    /**
     * Each value widget pairs with an ...Enabled checkbox; the value is kept and saved even while
     * its checkbox is off, but the model only sends parameters whose flag is on.
     */
    private JTextField ingredients;
    private JCheckBox ingredientsEnabled;
    private JSpinner number;
    private JCheckBox numberEnabled;
    private JCheckBox limitLicense;
    private JCheckBox limitLicenseEnabled;
    private JTextField ranking;
    private JCheckBox rankingEnabled;
    private JCheckBox ignorePantry;
    private JCheckBox ignorePantryEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    SearchRecipesByIngredientsNodeDialog() {
        // All widgets are built here, so the fields used by load, save and updateComponents are
        // set once construction finishes.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, so each row must reset gridy, gridx,
        // weightx, fill and anchor before its first cell or it would inherit the previous row's
        // last values.
        c.insets = new Insets(2, 2, 2, 2);

        int row = 0;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Column 0 holds right-aligned labels at their preferred width; column 1 the enable
        // checkbox; column 2 the editor.
        c.anchor = GridBagConstraints.EAST;
        final LabelButton ingredientsLabel = new LabelButton("Ingredients:");
        panel.add(ingredientsLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        ingredientsEnabled = new JCheckBox();
        // Clicking the label flips the checkbox in code, and setSelected fires no ActionEvent, so
        // the label's listener must call updateComponents itself to keep the editor's state in
        // step.
        ingredientsEnabled.addActionListener((e) -> updateComponents());
        ingredientsLabel.addActionListener((e) -> {
            ingredientsEnabled.setSelected(!ingredientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(ingredientsEnabled, c);

        c.gridx += 1;
        // Only the editor column takes extra width, so labels and checkboxes stay compact when the
        // dialog is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ingredients = new JTextField(30);
        panel.add(ingredients, c);
        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener((e) -> updateComponents());
        numberLabel.addActionListener((e) -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The model uses the settings' default 10, range 1 to 100 and step 1, all as Integer, so
        // getValue always returns an Integer, which saveSettingsTo relies on when it casts.
        number = new JSpinner(new SpinnerNumberModel(SearchRecipesByIngredientsNodeSettings.NUMBER_DEFAULT_VALUE,
                SearchRecipesByIngredientsNodeSettings.NUMBER_MINIMUM_VALUE,
                SearchRecipesByIngredientsNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(number, c);
        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLicenseLabel = new LabelButton("Limit License:");
        panel.add(limitLicenseLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        limitLicenseEnabled = new JCheckBox();
        limitLicenseEnabled.addActionListener((e) -> updateComponents());
        limitLicenseLabel.addActionListener((e) -> {
            limitLicenseEnabled.setSelected(!limitLicenseEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitLicenseEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox edits the boolean value sent to the server; whether it is sent at all is
        // decided separately by limitLicenseEnabled.
        limitLicense = new JCheckBox("true");
        panel.add(limitLicense, c);
        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton rankingLabel = new LabelButton("Ranking:");
        panel.add(rankingLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        rankingEnabled = new JCheckBox();
        rankingEnabled.addActionListener((e) -> updateComponents());
        rankingLabel.addActionListener((e) -> {
            rankingEnabled.setSelected(!rankingEnabled.isSelected());
            updateComponents();
        });
        panel.add(rankingEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ranking = new JTextField(30);
        panel.add(ranking, c);
        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton ignorePantryLabel = new LabelButton("Ignore Pantry:");
        panel.add(ignorePantryLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        ignorePantryEnabled = new JCheckBox();
        ignorePantryEnabled.addActionListener((e) -> updateComponents());
        ignorePantryLabel.addActionListener((e) -> {
            ignorePantryEnabled.setSelected(!ignorePantryEnabled.isSelected());
            updateComponents();
        });
        panel.add(ignorePantryEnabled, c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ignorePantry = new JCheckBox("true");
        panel.add(ignorePantry, c);
        row += 1;

        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column, since the result format has no enable toggle
        // and is always saved.
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Lists the entries of MAPPERS; the custom renderer decides how each mapper appears in the
        // list.
        resultFormat = new JComboBox<>(SearchRecipesByIngredientsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        row += 1;

        return panel;
    }

    private void updateComponents() {
        // Runs after every toggle and at the end of loadSettingsFrom; without it, checkboxes
        // changed in code would not match whether their editors can be edited.
        ingredients.setEnabled(ingredientsEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
        limitLicense.setEnabled(limitLicenseEnabled.isSelected());
        ranking.setEnabled(rankingEnabled.isSelected());
        ignorePantry.setEnabled(ignorePantryEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Disabled editors are saved too, so turning a parameter back on restores its last value.
        nodeSettings.ingredients(ingredients.getText());
        nodeSettings.ingredientsEnabled(ingredientsEnabled.isSelected());
        nodeSettings.number(((Integer) number.getValue()).intValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        nodeSettings.limitLicense(limitLicense.isSelected());
        nodeSettings.limitLicenseEnabled(limitLicenseEnabled.isSelected());
        nodeSettings.ranking(ranking.getText());
        nodeSettings.rankingEnabled(rankingEnabled.isSelected());
        nodeSettings.ignorePantry(ignorePantry.isSelected());
        nodeSettings.ignorePantryEnabled(ignorePantryEnabled.isSelected());

        // Stores the mapper's identifier rather than the object; getResponseMapper later finds the
        // mapper again by matching this identifier against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Throws InvalidSettingsException when the result format is null or empty, which aborts
        // the save before anything reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from settings fall back to the defaults in loadSettingsFrom, so an
        // unconfigured node shows those defaults.
        nodeSettings.loadSettingsFrom(settings);

        ingredients.setText(nodeSettings.ingredients());
        ingredientsEnabled.setSelected(nodeSettings.ingredientsEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        limitLicense.setSelected(nodeSettings.limitLicense());
        limitLicenseEnabled.setSelected(nodeSettings.limitLicenseEnabled());
        ranking.setText(nodeSettings.ranking());
        rankingEnabled.setSelected(nodeSettings.rankingEnabled());
        ignorePantry.setSelected(nodeSettings.ignorePantry());
        ignorePantryEnabled.setSelected(nodeSettings.ignorePantryEnabled());
        // Selects the MAPPERS entry whose identifier matches the stored one; getResponseMapper
        // throws when no entry matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the setSelected calls above fire no ActionEvent, so editor states would
        // otherwise not follow the loaded checkboxes.
        updateComponents();
    }
}
