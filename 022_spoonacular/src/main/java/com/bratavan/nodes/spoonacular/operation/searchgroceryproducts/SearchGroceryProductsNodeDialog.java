/*
 * Builds the configuration dialog for the grocery product search node as a single "Options" tab of
 * rows, each with a clickable label, an enable checkbox and an input component. loadSettingsFrom
 * reads the stored settings into the shared SearchGroceryProductsNodeSettings object and copies
 * every value from it into the components. saveSettingsTo does the reverse: it copies every
 * component into that same object, validates it and writes it out. Clicks on a checkbox or on its
 * label both end in updateComponents, which makes each input editable only while its checkbox is
 * selected.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproducts;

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

class SearchGroceryProductsNodeDialog extends NodeDialogPane {

    /**
     * Created once in the constructor and shared by load and save as the go-between for the
     * components and the NodeSettings objects; loadSettingsFrom overwrites it from the stored
     * settings each time the dialog is opened.
     */
    private final SearchGroceryProductsNodeSettings nodeSettings;

    // Input Components
    private JTextField query;
    /**
     * Each ...Enabled checkbox belongs to the input declared just before it; both the checkbox
     * state and the input value are saved, and the checkbox only controls whether the input can be
     * edited.
     */
    private JCheckBox queryEnabled;
    private JTextField minCalories;
    private JCheckBox minCaloriesEnabled;
    private JTextField maxCalories;
    private JCheckBox maxCaloriesEnabled;
    private JTextField minCarbs;
    private JCheckBox minCarbsEnabled;
    private JTextField maxCarbs;
    private JCheckBox maxCarbsEnabled;
    private JTextField minProtein;
    private JCheckBox minProteinEnabled;
    private JTextField maxProtein;
    private JCheckBox maxProteinEnabled;
    private JTextField minFat;
    private JCheckBox minFatEnabled;
    private JTextField maxFat;
    private JCheckBox maxFatEnabled;
    /**
     * This parameter is itself a boolean, so it has two checkboxes: this one holds the value and
     * addProductInformationEnabled says whether the parameter is switched on.
     */
    private JCheckBox addProductInformation;
    private JCheckBox addProductInformationEnabled;
    /**
     * Holds Integer values limited by the OFFSET_* constants of the settings class, with a step of
     * 1; number below works the same way with the NUMBER_* constants.
     */
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JSpinner number;
    private JCheckBox numberEnabled;

    // Output Components
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All components are built here, before any settings are loaded, so until loadSettingsFrom
     * runs they show construction defaults and every input is still enabled, because
     * updateComponents has not run yet.
     */
    SearchGroceryProductsNodeDialog() {
        nodeSettings = new SearchGroceryProductsNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the rows out in a three-column GridBagLayout: a right-aligned label in column 0, the
     * enable checkbox in column 1 and the input in column 2. Only the input has weightx 1 and
     * horizontal fill, so it takes all extra width. One mutable constraints object is reused for
     * every add; GridBagLayout copies the constraints when a component is added, so later changes
     * leave earlier components alone.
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

        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        // The checkbox's own listener handles direct clicks. A label click changes the checkbox
        // through setSelected, which fires no ActionEvent, so the label handler has to call
        // updateComponents itself.
        queryEnabled.addActionListener(e -> updateComponents());
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, c);

        // Starts the next row. Resetting gridx, weightx, fill and anchor here matters because the
        // input cell just set weightx 1 and HORIZONTAL fill, and the next label would otherwise
        // stretch.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton minCaloriesLabel = new LabelButton("Min Calories:");
        panel.add(minCaloriesLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minCaloriesEnabled = new JCheckBox();
        minCaloriesEnabled.addActionListener(e -> updateComponents());
        minCaloriesLabel.addActionListener(e -> {
            minCaloriesEnabled.setSelected(!minCaloriesEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCaloriesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCalories = new JTextField(30);
        panel.add(minCalories, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton maxCaloriesLabel = new LabelButton("Max Calories:");
        panel.add(maxCaloriesLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxCaloriesEnabled = new JCheckBox();
        maxCaloriesEnabled.addActionListener(e -> updateComponents());
        maxCaloriesLabel.addActionListener(e -> {
            maxCaloriesEnabled.setSelected(!maxCaloriesEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCaloriesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCalories = new JTextField(30);
        panel.add(maxCalories, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton minCarbsLabel = new LabelButton("Min Carbs:");
        panel.add(minCarbsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minCarbsEnabled = new JCheckBox();
        minCarbsEnabled.addActionListener(e -> updateComponents());
        minCarbsLabel.addActionListener(e -> {
            minCarbsEnabled.setSelected(!minCarbsEnabled.isSelected());
            updateComponents();
        });
        panel.add(minCarbsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minCarbs = new JTextField(30);
        panel.add(minCarbs, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton maxCarbsLabel = new LabelButton("Max Carbs:");
        panel.add(maxCarbsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxCarbsEnabled = new JCheckBox();
        maxCarbsEnabled.addActionListener(e -> updateComponents());
        maxCarbsLabel.addActionListener(e -> {
            maxCarbsEnabled.setSelected(!maxCarbsEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxCarbsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxCarbs = new JTextField(30);
        panel.add(maxCarbs, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton minProteinLabel = new LabelButton("Min Protein:");
        panel.add(minProteinLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minProteinEnabled = new JCheckBox();
        minProteinEnabled.addActionListener(e -> updateComponents());
        minProteinLabel.addActionListener(e -> {
            minProteinEnabled.setSelected(!minProteinEnabled.isSelected());
            updateComponents();
        });
        panel.add(minProteinEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minProtein = new JTextField(30);
        panel.add(minProtein, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton maxProteinLabel = new LabelButton("Max Protein:");
        panel.add(maxProteinLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxProteinEnabled = new JCheckBox();
        maxProteinEnabled.addActionListener(e -> updateComponents());
        maxProteinLabel.addActionListener(e -> {
            maxProteinEnabled.setSelected(!maxProteinEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxProteinEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxProtein = new JTextField(30);
        panel.add(maxProtein, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton minFatLabel = new LabelButton("Min Fat:");
        panel.add(minFatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minFatEnabled = new JCheckBox();
        minFatEnabled.addActionListener(e -> updateComponents());
        minFatLabel.addActionListener(e -> {
            minFatEnabled.setSelected(!minFatEnabled.isSelected());
            updateComponents();
        });
        panel.add(minFatEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minFat = new JTextField(30);
        panel.add(minFat, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton maxFatLabel = new LabelButton("Max Fat:");
        panel.add(maxFatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxFatEnabled = new JCheckBox();
        maxFatEnabled.addActionListener(e -> updateComponents());
        maxFatLabel.addActionListener(e -> {
            maxFatEnabled.setSelected(!maxFatEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxFatEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxFat = new JTextField(30);
        panel.add(maxFat, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton addProductInformationLabel = new LabelButton(
                "Add Product Information:");
        panel.add(addProductInformationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        addProductInformationEnabled = new JCheckBox();
        addProductInformationEnabled.addActionListener(e -> updateComponents());
        addProductInformationLabel.addActionListener(e -> {
            addProductInformationEnabled
                    .setSelected(!addProductInformationEnabled.isSelected());
            updateComponents();
        });
        panel.add(addProductInformationEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The text "true" is only the checkbox caption; the saved value is whether the box is
        // selected.
        addProductInformation = new JCheckBox("true");
        panel.add(addProductInformation, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // SpinnerNumberModel throws IllegalArgumentException when the default value is outside the
        // min..max range, so the three OFFSET constants must stay consistent.
        offset = new JSpinner(new SpinnerNumberModel(SearchGroceryProductsNodeSettings.OFFSET_DEFAULT_VALUE,
                SearchGroceryProductsNodeSettings.OFFSET_MINIMUM_VALUE,
                SearchGroceryProductsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton numberLabel = new LabelButton("Number:");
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
        // The same range rule as for offset applies to the three NUMBER constants.
        number = new JSpinner(new SpinnerNumberModel(SearchGroceryProductsNodeSettings.NUMBER_DEFAULT_VALUE,
                SearchGroceryProductsNodeSettings.NUMBER_MINIMUM_VALUE,
                SearchGroceryProductsNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(number, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // The result format row has no enable checkbox. An empty JLabel fills column 1 so the
        // combo box lines up with the other inputs in column 2, and updateComponents never
        // disables it.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(SearchGroceryProductsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Sets the enabled state of each input from its own checkbox. The checkboxes themselves stay
     * enabled so a parameter can always be switched back on, and a disabled input keeps its value.
     */
    private void updateComponents() {
        query.setEnabled(queryEnabled.isSelected());
        minCalories.setEnabled(minCaloriesEnabled.isSelected());
        maxCalories.setEnabled(maxCaloriesEnabled.isSelected());
        minCarbs.setEnabled(minCarbsEnabled.isSelected());
        maxCarbs.setEnabled(maxCarbsEnabled.isSelected());
        minProtein.setEnabled(minProteinEnabled.isSelected());
        maxProtein.setEnabled(maxProteinEnabled.isSelected());
        minFat.setEnabled(minFatEnabled.isSelected());
        maxFat.setEnabled(maxFatEnabled.isSelected());
        addProductInformation
                .setEnabled(addProductInformationEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Values are copied whether or not their checkbox is selected, so switching a parameter
        // off keeps its last value for later. Text fields are passed as raw strings; this method
        // does no parsing.
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.minCalories(minCalories.getText());
        nodeSettings.minCaloriesEnabled(minCaloriesEnabled.isSelected());
        nodeSettings.maxCalories(maxCalories.getText());
        nodeSettings.maxCaloriesEnabled(maxCaloriesEnabled.isSelected());
        nodeSettings.minCarbs(minCarbs.getText());
        nodeSettings.minCarbsEnabled(minCarbsEnabled.isSelected());
        nodeSettings.maxCarbs(maxCarbs.getText());
        nodeSettings.maxCarbsEnabled(maxCarbsEnabled.isSelected());
        nodeSettings.minProtein(minProtein.getText());
        nodeSettings.minProteinEnabled(minProteinEnabled.isSelected());
        nodeSettings.maxProtein(maxProtein.getText());
        nodeSettings.maxProteinEnabled(maxProteinEnabled.isSelected());
        nodeSettings.minFat(minFat.getText());
        nodeSettings.minFatEnabled(minFatEnabled.isSelected());
        nodeSettings.maxFat(maxFat.getText());
        nodeSettings.maxFatEnabled(maxFatEnabled.isSelected());
        nodeSettings.addProductInformation(addProductInformation.isSelected());
        nodeSettings.addProductInformationEnabled(
                addProductInformationEnabled.isSelected());
        // The cast unboxes the Integer held by the spinner model, which holds Integers because the
        // model was built with Integer arguments.
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.number((int) number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());

        // A JComboBox built from a non-empty array selects its first item at the start, so
        // getSelectedItem returns a mapper here unless MAPPERS is empty.
        nodeSettings.resultFormat(
                ((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an InvalidSettingsException stops the write. The
        // shared nodeSettings already holds the new values by this point, even when validation
        // fails.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings,
            PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The stored settings are parsed into nodeSettings first, and every component is then
        // filled from its getters.
        nodeSettings.loadSettingsFrom(settings);

        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        minCalories.setText(nodeSettings.minCalories());
        minCaloriesEnabled.setSelected(nodeSettings.minCaloriesEnabled());
        maxCalories.setText(nodeSettings.maxCalories());
        maxCaloriesEnabled.setSelected(nodeSettings.maxCaloriesEnabled());
        minCarbs.setText(nodeSettings.minCarbs());
        minCarbsEnabled.setSelected(nodeSettings.minCarbsEnabled());
        maxCarbs.setText(nodeSettings.maxCarbs());
        maxCarbsEnabled.setSelected(nodeSettings.maxCarbsEnabled());
        minProtein.setText(nodeSettings.minProtein());
        minProteinEnabled.setSelected(nodeSettings.minProteinEnabled());
        maxProtein.setText(nodeSettings.maxProtein());
        maxProteinEnabled.setSelected(nodeSettings.maxProteinEnabled());
        minFat.setText(nodeSettings.minFat());
        minFatEnabled.setSelected(nodeSettings.minFatEnabled());
        maxFat.setText(nodeSettings.maxFat());
        maxFatEnabled.setSelected(nodeSettings.maxFatEnabled());
        addProductInformation
                .setSelected(nodeSettings.addProductInformation());
        addProductInformationEnabled
                .setSelected(nodeSettings.addProductInformationEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());

        // In a non-editable JComboBox, setSelectedItem only selects an object that equals one of
        // the list items; otherwise the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must run after all checkboxes are restored, because setSelected fires no ActionEvent
        // that would refresh the enabled states.
        updateComponents();
    }

}
