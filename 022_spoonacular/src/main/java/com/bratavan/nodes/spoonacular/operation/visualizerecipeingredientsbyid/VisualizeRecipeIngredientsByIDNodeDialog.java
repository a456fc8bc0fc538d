/*
 * Builds the Swing options tab for the ingredient-widget request and copies values between its
 * controls and a settings object. The panel is a four-row grid with a label in column 0, an
 * optional enable checkbox in column 1 and the value control in column 2. On load, stored settings
 * are read into nodeSettings and then pushed into the controls. On save, the controls are written
 * back into nodeSettings, validated and stored. updateComponents keeps each optional value control
 * enabled only while its enable checkbox is ticked, and has to run after any programmatic change
 * to those checkboxes.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeingredientsbyid;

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

/** Visualize Recipe Ingredients by ID Dialog. */
class VisualizeRecipeIngredientsByIDNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object reused by every load and save. The model keeps its own instance, and
     * the two meet only through the NodeSettings passed in.
     */
    private final VisualizeRecipeIngredientsByIDNodeSettings nodeSettings = new VisualizeRecipeIngredientsByIDNodeSettings();
    private JSpinner id;
    /**
     * Each optional query parameter has two controls: the value itself and an enabled checkbox
     * that decides whether the parameter is sent at all.
     */
    private JCheckBox defaultCss;
    private JCheckBox defaultCssEnabled;
    private JComboBox<String> measure;
    private JCheckBox measureEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates the dialog and initializes its components.
     */
    VisualizeRecipeIngredientsByIDNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints is mutated between adds. gridx, weightx, fill and anchor are reset at
     * the start of every row because the previous row leaves them at the value-column settings.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // Row 0: Id
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the enable-checkbox column so the spinner lands in column 2
        // like the other value controls. Id is always sent, so it has no enable checkbox.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded. It starts at
        // 0 and steps by 1.
        id = new JSpinner(
            new SpinnerNumberModel(
                VisualizeRecipeIngredientsByIDNodeSettings.ID_DEFAULT_VALUE,
                VisualizeRecipeIngredientsByIDNodeSettings.ID_MINIMUM_VALUE,
                VisualizeRecipeIngredientsByIDNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(id, constraints);

        // Row 1: Default Css
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton defaultCssLabel = new LabelButton("Default Css:");
        panel.add(defaultCssLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        defaultCssEnabled = new JCheckBox();
        defaultCssEnabled.addActionListener((event) -> updateComponents());
        // Clicking the label toggles the checkbox too. setSelected fires no ActionEvent, so
        // updateComponents is called directly here; otherwise the value control would keep its old
        // enabled state.
        defaultCssLabel.addActionListener((event) -> {
            defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
            updateComponents();
        });
        panel.add(defaultCssEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox holds the defaultCss boolean itself and is only editable while
        // defaultCssEnabled is ticked.
        defaultCss = new JCheckBox("true");
        panel.add(defaultCss, constraints);

        // Row 2: Measure
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton measureLabel = new LabelButton("Measure:");
        panel.add(measureLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        measureEnabled = new JCheckBox();
        measureEnabled.addActionListener((event) -> updateComponents());
        measureLabel.addActionListener((event) -> {
            measureEnabled.setSelected(!measureEnabled.isSelected());
            updateComponents();
        });
        panel.add(measureEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from MEASURE_VALUES, so a value picked here is always one of those strings.
        measure = new JComboBox<>(VisualizeRecipeIngredientsByIDNodeSettings.MEASURE_VALUES);
        panel.add(measure, constraints);

        // Row 3: Result format
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(VisualizeRecipeIngredientsByIDNodeSettings.MAPPERS);
        // The items are ResponseMapper objects, so a dedicated renderer is set to display them.
        // Only the selected mapper's identifier is saved.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    /**
     * Changes enabled state only, never selection or values. A disabled control keeps its last
     * value, and that value is still saved.
     */
    private void updateComponents() {
        defaultCss.setEnabled(defaultCssEnabled.isSelected());
        measure.setEnabled(measureEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((int)id.getValue());
        // Values of disabled parameters are written as well, so turning a parameter off and on
        // again keeps the earlier choice.
        nodeSettings.defaultCss(defaultCss.isSelected());
        nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
        nodeSettings.measure((String)measure.getSelectedItem());
        nodeSettings.measureEnabled(measureEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validating before storing makes the dialog refuse to apply when the result format is
        // empty, instead of saving a config that configure would reject.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to defaults inside loadSettingsFrom. For example, a fresh node
        // shows id 0, the CSS value ticked, measure "us" and both enable boxes cleared.
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        defaultCss.setSelected(nodeSettings.defaultCss());
        defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
        measure.setSelectedItem(nodeSettings.measure());
        measureEnabled.setSelected(nodeSettings.measureEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the setSelected calls above fire no ActionEvent, so the listeners that
        // normally sync enabled state have not run.
        updateComponents();
    }
}
