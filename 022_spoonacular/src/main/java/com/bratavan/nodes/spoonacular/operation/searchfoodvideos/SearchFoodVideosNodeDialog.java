/*
 * Builds the configuration dialog for a node that searches food videos over HTTP, and moves its
 * values to and from a SearchFoodVideosNodeSettings object. Each optional parameter gets a row
 * made of a clickable label, an enable checkbox and an input. The checkbox decides whether the
 * node model later sends that parameter, and updateComponents greys the input out when the box is
 * clear. KNIME calls loadSettingsFrom to fill the widgets from stored settings and saveSettingsTo
 * to validate and store them. Both methods go through the one settings object held by the dialog.
 */
package com.bratavan.nodes.spoonacular.operation.searchfoodvideos;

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
 * <code>NodeDialog</code> for the "SearchFoodVideos" Node.
 * Get food videos
 *
 */
class SearchFoodVideosNodeDialog extends NodeDialogPane {

    /**
     * Shared staging object. loadSettingsFrom reads stored settings into it before copying them to
     * the widgets, and saveSettingsTo fills it from the widgets before validating and writing it,
     * so it holds the values of the last load or save.
     */
    private final SearchFoodVideosNodeSettings nodeSettings;

    /**
     * The panel is built here, so every widget field is assigned before loadSettingsFrom or
     * saveSettingsTo can run, and both of them dereference all the widgets.
     */
    SearchFoodVideosNodeDialog() {
        this.nodeSettings = new SearchFoodVideosNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per parameter in a three-column grid: a right-aligned label, the enable
     * checkbox, and the input, which takes all extra width. One GridBagConstraints object is
     * reused and GridBagLayout copies its values at each add call, so every cell resets what the
     * previous cell changed. Widgets start enabled, and their enabled state is only synced by
     * updateComponents, either on a click or after loading.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        // The same small gap surrounds every cell in all rows.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Clicking the label toggles this row's checkbox, through the listener added below.
        final var label0 = new LabelButton("Query:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        // A checkbox click fires an action event, which re-syncs the enabled state of all inputs,
        // not just this row.
        queryEnabled.addActionListener(e -> updateComponents());
        // Calling setSelected in code fires no action event on the checkbox, so updateComponents
        // has to be called explicitly after the toggle.
        label0.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);
        c.gridx++;
        // Only the input column gets weight. Widening the dialog therefore stretches the inputs
        // and leaves labels and checkboxes at their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // 30 is the column count used for the preferred width, not a limit on the text length.
        query = new JTextField(30);
        panel.add(query, c);
        // Starts the next row. Column, weight, fill and anchor are reset because the previous
        // input left them at column 2, weight 1, horizontal fill and west anchor.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label1 = new LabelButton("Type:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        typeEnabled = new JCheckBox();
        typeEnabled.addActionListener(e -> updateComponents());
        label1.addActionListener(e -> {
            typeEnabled.setSelected(!typeEnabled.isSelected());
            updateComponents();
        });
        panel.add(typeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        type = new JTextField(30);
        panel.add(type, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label2 = new LabelButton("Cuisine:");
        panel.add(label2, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cuisineEnabled = new JCheckBox();
        cuisineEnabled.addActionListener(e -> updateComponents());
        label2.addActionListener(e -> {
            cuisineEnabled.setSelected(!cuisineEnabled.isSelected());
            updateComponents();
        });
        panel.add(cuisineEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cuisine = new JTextField(30);
        panel.add(cuisine, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label3 = new LabelButton("Diet:");
        panel.add(label3, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        dietEnabled = new JCheckBox();
        dietEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            dietEnabled.setSelected(!dietEnabled.isSelected());
            updateComponents();
        });
        panel.add(dietEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        diet = new JTextField(30);
        panel.add(diet, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label4 = new LabelButton("Include Ingredients:");
        panel.add(label4, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeIngredientsEnabled = new JCheckBox();
        includeIngredientsEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
            includeIngredientsEnabled.setSelected(!includeIngredientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeIngredientsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        includeIngredients = new JTextField(30);
        panel.add(includeIngredients, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label5 = new LabelButton("Exclude Ingredients:");
        panel.add(label5, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        excludeIngredientsEnabled = new JCheckBox();
        excludeIngredientsEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
            excludeIngredientsEnabled.setSelected(!excludeIngredientsEnabled.isSelected());
            updateComponents();
        });
        panel.add(excludeIngredientsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        excludeIngredients = new JTextField(30);
        panel.add(excludeIngredients, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label6 = new LabelButton("Min Length:");
        panel.add(label6, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minLengthEnabled = new JCheckBox();
        minLengthEnabled.addActionListener(e -> updateComponents());
        label6.addActionListener(e -> {
            minLengthEnabled.setSelected(!minLengthEnabled.isSelected());
            updateComponents();
        });
        panel.add(minLengthEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Length bounds are entered as free text and stored as strings, and the dialog does no
        // numeric check on them.
        minLength = new JTextField(30);
        panel.add(minLength, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label7 = new LabelButton("Max Length:");
        panel.add(label7, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        maxLengthEnabled = new JCheckBox();
        maxLengthEnabled.addActionListener(e -> updateComponents());
        label7.addActionListener(e -> {
            maxLengthEnabled.setSelected(!maxLengthEnabled.isSelected());
            updateComponents();
        });
        panel.add(maxLengthEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        maxLength = new JTextField(30);
        panel.add(maxLength, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label8 = new LabelButton("Offset:");
        panel.add(label8, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        label8.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's default, lower and upper bounds come from the settings class, and it steps
        // by one. The model holds Integer values, which saveSettingsTo unboxes with an int cast.
        offset = new JSpinner(new SpinnerNumberModel(SearchFoodVideosNodeSettings.OFFSET_DEFAULT_VALUE, SearchFoodVideosNodeSettings.OFFSET_MINIMUM_VALUE, SearchFoodVideosNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(offset, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label9 = new LabelButton("Number:");
        panel.add(label9, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        label9.addActionListener(e -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        number = new JSpinner(new SpinnerNumberModel(SearchFoodVideosNodeSettings.NUMBER_DEFAULT_VALUE, SearchFoodVideosNodeSettings.NUMBER_MINIMUM_VALUE, SearchFoodVideosNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(number, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label10 = new LabelButton("Result Format:");
        panel.add(label10, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;;
        // Result format has no enable checkbox, so an empty label fills column 1 and keeps the
        // combo box in the input column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Lists the response mappers offered by the settings class, and the custom renderer
        // controls how each mapper is shown.
        resultFormat = new JComboBox<>(SearchFoodVideosNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * The widget fields are assigned in createOptionsPanel rather than where they are declared,
     * which is why they are not final.
     */
    private JTextField query;

    private JCheckBox queryEnabled;

    private JTextField type;

    private JCheckBox typeEnabled;

    private JTextField cuisine;

    private JCheckBox cuisineEnabled;

    private JTextField diet;

    private JCheckBox dietEnabled;

    private JTextField includeIngredients;

    private JCheckBox includeIngredientsEnabled;

    private JTextField excludeIngredients;

    private JCheckBox excludeIngredientsEnabled;

    private JTextField minLength;

    private JCheckBox minLengthEnabled;

    private JTextField maxLength;

    private JCheckBox maxLengthEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JSpinner number;

    private JCheckBox numberEnabled;

    /**
     * Chooses which response mapper turns the HTTP response into a table. It is saved by
     * identifier and restored as a mapper object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Greys out each input whose checkbox is clear, while the checkbox itself stays clickable.
     * Result format is left alone because it has no checkbox. Values in disabled inputs are kept
     * and are still saved.
     */
    private void updateComponents() {
        query.setEnabled(queryEnabled.isSelected());
        type.setEnabled(typeEnabled.isSelected());
        cuisine.setEnabled(cuisineEnabled.isSelected());
        diet.setEnabled(dietEnabled.isSelected());
        includeIngredients.setEnabled(includeIngredientsEnabled.isSelected());
        excludeIngredients.setEnabled(excludeIngredientsEnabled.isSelected());
        minLength.setEnabled(minLengthEnabled.isSelected());
        maxLength.setEnabled(maxLengthEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    /**
     * Copies every widget into the settings, including values from disabled rows, so text typed
     * before clearing a checkbox survives a save and reload. Validation runs before anything is
     * written, so if it throws InvalidSettingsException, nothing reaches the settings argument.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.type(type.getText());
        nodeSettings.typeEnabled(typeEnabled.isSelected());
        nodeSettings.cuisine(cuisine.getText());
        nodeSettings.cuisineEnabled(cuisineEnabled.isSelected());
        nodeSettings.diet(diet.getText());
        nodeSettings.dietEnabled(dietEnabled.isSelected());
        nodeSettings.includeIngredients(includeIngredients.getText());
        nodeSettings.includeIngredientsEnabled(includeIngredientsEnabled.isSelected());
        nodeSettings.excludeIngredients(excludeIngredients.getText());
        nodeSettings.excludeIngredientsEnabled(excludeIngredientsEnabled.isSelected());
        nodeSettings.minLength(minLength.getText());
        nodeSettings.minLengthEnabled(minLengthEnabled.isSelected());
        nodeSettings.maxLength(maxLength.getText());
        nodeSettings.maxLengthEnabled(maxLengthEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.number((int) number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // Only the mapper's identifier is stored; loadSettingsFrom turns it back into a mapper
        // through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // fail if anything is missing
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Loads into the shared settings object first, then pushes each value into its widget. The
     * getters read what that load just stored, so the order matters. The port specs are not used.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
		throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        type.setText(nodeSettings.type());
        typeEnabled.setSelected(nodeSettings.typeEnabled());
        cuisine.setText(nodeSettings.cuisine());
        cuisineEnabled.setSelected(nodeSettings.cuisineEnabled());
        diet.setText(nodeSettings.diet());
        dietEnabled.setSelected(nodeSettings.dietEnabled());
        includeIngredients.setText(nodeSettings.includeIngredients());
        includeIngredientsEnabled.setSelected(nodeSettings.includeIngredientsEnabled());
        excludeIngredients.setText(nodeSettings.excludeIngredients());
        excludeIngredientsEnabled.setSelected(nodeSettings.excludeIngredientsEnabled());
        minLength.setText(nodeSettings.minLength());
        minLengthEnabled.setSelected(nodeSettings.minLengthEnabled());
        maxLength.setText(nodeSettings.maxLength());
        maxLengthEnabled.setSelected(nodeSettings.maxLengthEnabled());
        // The int setting is autoboxed to an Integer for the spinner model.
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // setSelectedItem looks for an equal entry in the combo's list. If none matches, this
        // non-editable combo box keeps its previous selection.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setSelected above fires no action events. Without it, the inputs would
        // keep the enabled state they had before the load.
        updateComponents();
    }

}
