/*
 * Builds the Swing options tab for the ingredient autocomplete request and copies values between
 * its widgets and a settings object. Each optional parameter gets a row with a label button, an
 * enable checkbox and a value field. Clicking either the label or the checkbox flips the checkbox
 * and calls updateComponents, which greys out the value field while its checkbox is clear; the
 * result format row has no checkbox. On load, the settings object is filled first, the widgets are
 * set from it, and then the enabled states are refreshed. On save, the widgets are written into
 * the same object, which is validated and then stored.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteingredientsearch;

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

/**
 * <code>NodeDialog</code> for the "AutocompleteIngredientSearch" Node.
 *
 */
class AutocompleteIngredientSearchNodeDialog extends NodeDialogPane {
    /**
     * Shared by loadSettingsFrom and saveSettingsTo as the go-between for widgets and KNIME
     * settings; this is its own instance, separate from the one the node model creates.
     */
    private final AutocompleteIngredientSearchNodeSettings nodeSettings = new AutocompleteIngredientSearchNodeSettings();

    /**
     * Each value widget is paired with an Enabled checkbox whose state decides whether that value
     * is sent; resultFormat has no pair because a mapper is always required.
     */
    private JTextField query;
    private JCheckBox queryEnabled;
    private JSpinner number;
    private JCheckBox numberEnabled;
    private JCheckBox metaInformation;
    private JCheckBox metaInformationEnabled;
    private JTextField intolerances;
    private JCheckBox intolerancesEnabled;
    private JComboBox<String> language;
    private JCheckBox languageEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when double clicking on
     * the node in KNIME Analytics Platform.
     */
    AutocompleteIngredientSearchNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // The same 2-pixel gap surrounds every cell; the one constraint object is reused and
        // changed row by row, so each row resets gridx, weightx, fill and anchor before adding its
        // label.
        c.insets = new Insets(2, 2, 2, 2);

        // Column 0 holds right-aligned labels that do not stretch, column 1 holds the enable
        // checkbox, and column 2 holds the value field, which takes all spare width through
        // weightx 1 and horizontal fill.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        // The checkbox and its label toggle the same flag; the label handler flips the selection
        // itself, and setSelected fires no action event, so it must call updateComponents
        // explicitly.
        queryEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns set only the preferred width; the field still stretches with the panel.
        query = new JTextField(30);
        panel.add(query, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        numberLabel.addActionListener(e -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The range is 1 to 100 in steps of 1, starting at 10; passing Integer objects selects the
        // Number constructor, so getValue returns an Integer, which saveSettingsTo relies on when
        // it casts.
        number = new JSpinner(new SpinnerNumberModel(
                AutocompleteIngredientSearchNodeSettings.NUMBER_DEFAULT_VALUE,
                AutocompleteIngredientSearchNodeSettings.NUMBER_MINIMUM_VALUE,
                AutocompleteIngredientSearchNodeSettings.NUMBER_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(number, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton metaInformationLabel = new LabelButton("Meta Information:");
        panel.add(metaInformationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        metaInformationEnabled = new JCheckBox();
        metaInformationEnabled.addActionListener(e -> updateComponents());
        metaInformationLabel.addActionListener(e -> {
            metaInformationEnabled.setSelected(!metaInformationEnabled.isSelected());
            updateComponents();
        });
        panel.add(metaInformationEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Value checkbox labelled true: selected sends true and clear sends false, but only while
        // the enable checkbox to its left is on.
        metaInformation = new JCheckBox("true");
        panel.add(metaInformation, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton intolerancesLabel = new LabelButton("Intolerances:");
        panel.add(intolerancesLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        intolerancesEnabled = new JCheckBox();
        intolerancesEnabled.addActionListener(e -> updateComponents());
        intolerancesLabel.addActionListener(e -> {
            intolerancesEnabled.setSelected(!intolerancesEnabled.isSelected());
            updateComponents();
        });
        panel.add(intolerancesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        intolerances = new JTextField(30);
        panel.add(intolerances, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton languageLabel = new LabelButton("Language:");
        panel.add(languageLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        languageEnabled = new JCheckBox();
        languageEnabled.addActionListener(e -> updateComponents());
        languageLabel.addActionListener(e -> {
            languageEnabled.setSelected(!languageEnabled.isSelected());
            updateComponents();
        });
        panel.add(languageEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from the settings' fixed array, so only those language codes can be picked.
        language = new JComboBox<>(AutocompleteIngredientSearchNodeSettings.LANGUAGE_VALUES);
        panel.add(language, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder in the checkbox column, because the result format cannot be switched
        // off.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(AutocompleteIngredientSearchNodeSettings.MAPPERS);
        // The renderer only controls how each mapper appears; the items stay ResponseMapper
        // objects, which saveSettingsTo casts back.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * A disabled field keeps its value and that value is still saved, so switching the flag back
     * on restores it.
     */
    private void updateComponents() {
        query.setEnabled(queryEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
        metaInformation.setEnabled(metaInformationEnabled.isSelected());
        intolerances.setEnabled(intolerancesEnabled.isSelected());
        language.setEnabled(languageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied even for disabled rows; only the Enabled flags decide what the model
        // later sends.
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.number((Integer) number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        nodeSettings.metaInformation(metaInformation.isSelected());
        nodeSettings.metaInformationEnabled(metaInformationEnabled.isSelected());
        nodeSettings.intolerances(intolerances.getText());
        nodeSettings.intolerancesEnabled(intolerancesEnabled.isSelected());
        nodeSettings.language((String) language.getSelectedItem());
        nodeSettings.languageEnabled(languageEnabled.isSelected());
        // Stores the mapper's identifier string rather than the object; getResponseMapper matches
        // it back against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Because validation runs before the write, a blank result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into the settings object first supplies defaults for missing keys before any
        // widget is touched.
        nodeSettings.loadSettingsFrom(settings);

        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        metaInformation.setSelected(nodeSettings.metaInformation());
        metaInformationEnabled.setSelected(nodeSettings.metaInformationEnabled());
        intolerances.setText(nodeSettings.intolerances());
        intolerancesEnabled.setSelected(nodeSettings.intolerancesEnabled());
        // If the stored code is not among the combo's items, a non-editable JComboBox leaves its
        // current selection unchanged.
        language.setSelectedItem(nodeSettings.language());
        languageEnabled.setSelected(nodeSettings.languageEnabled());
        // Selection works because the combo holds the same MAPPERS instances that
        // getResponseMapper returns; the lookup throws if no mapper matches the stored identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Called last because setSelected on the checkboxes fires no action events, so without
        // this the fields' enabled states would not match the loaded flags.
        updateComponents();
    }
}
