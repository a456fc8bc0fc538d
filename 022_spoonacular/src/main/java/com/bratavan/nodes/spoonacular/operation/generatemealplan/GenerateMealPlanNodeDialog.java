/*
 * Builds the configuration dialog for the meal plan request. It has one row per optional query
 * parameter, each with a clickable label, an enable check box and a text field, plus a combo box
 * that chooses how the response becomes a table. The dialog keeps its own settings object as a
 * go-between: loadSettingsFrom reads stored settings into it and copies them into the widgets, and
 * saveSettingsTo copies the widgets back, validates and writes. updateComponents ties each text
 * field's enabled state to its check box and has to run after every check box change, whether it
 * comes from a click or from loading.
 */
package com.bratavan.nodes.spoonacular.operation.generatemealplan;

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

class GenerateMealPlanNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, reused for every load and save, so widget values go through
     * the same keys and validation that the node model uses.
     */
    private final GenerateMealPlanNodeSettings nodeSettings = new GenerateMealPlanNodeSettings();

    /**
     * Each text field holds the raw value of one query parameter, and its paired check box decides
     * whether the model sends that parameter at all.
     */
    private JTextField timeFrame;

    private JCheckBox timeFrameEnabled;

    private JTextField targetCalories;

    private JCheckBox targetCaloriesEnabled;

    private JTextField diet;

    private JCheckBox dietEnabled;

    private JTextField exclude;

    private JCheckBox excludeEnabled;

    /**
     * Offers the entries of the settings' mapper array; what gets stored is the selected mapper's
     * identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GenerateMealPlanNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid with labels right-aligned in column 0, check boxes in column 1
     * and inputs in column 2. Only column 2 gets weightx 1, so it alone takes extra width. The
     * constraints object is shared, so each row resets gridx, weightx, fill and anchor before
     * adding its label.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final var timeFrameLabel = new LabelButton("Time Frame:");
        panel.add(timeFrameLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        timeFrameEnabled = new JCheckBox();
        timeFrameEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the check box, but setSelected fires no action event, so
        // updateComponents is called here by hand.
        timeFrameLabel.addActionListener(e -> {
            timeFrameEnabled.setSelected(!timeFrameEnabled.isSelected());
            updateComponents();
        });
        panel.add(timeFrameEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        timeFrame = new JTextField(30);
        panel.add(timeFrame, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final var targetCaloriesLabel = new LabelButton("Target Calories:");
        panel.add(targetCaloriesLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        targetCaloriesEnabled = new JCheckBox();
        targetCaloriesEnabled.addActionListener(e -> updateComponents());
        targetCaloriesLabel.addActionListener(e -> {
            targetCaloriesEnabled.setSelected(!targetCaloriesEnabled.isSelected());
            updateComponents();
        });
        panel.add(targetCaloriesEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        targetCalories = new JTextField(30);
        panel.add(targetCalories, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final var dietLabel = new LabelButton("Diet:");
        panel.add(dietLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        dietEnabled = new JCheckBox();
        dietEnabled.addActionListener(e -> updateComponents());
        dietLabel.addActionListener(e -> {
            dietEnabled.setSelected(!dietEnabled.isSelected());
            updateComponents();
        });
        panel.add(dietEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        diet = new JTextField(30);
        panel.add(diet, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final var excludeLabel = new LabelButton("Exclude:");
        panel.add(excludeLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        excludeEnabled = new JCheckBox();
        excludeEnabled.addActionListener(e -> updateComponents());
        excludeLabel.addActionListener(e -> {
            excludeEnabled.setSelected(!excludeEnabled.isSelected());
            updateComponents();
        });
        panel.add(excludeEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        exclude = new JTextField(30);
        panel.add(exclude, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0D;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label fills the check-box column because the result format is always sent and
        // has no enable switch.
        panel.add(new JLabel(""), constraints); // placeholder

        constraints.gridx++;
        constraints.weightx = 1D;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GenerateMealPlanNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;
        return panel;
    }

    /**
     * Only the text fields are toggled. A disabled field keeps its text, which is still saved and
     * only left out of the request.
     */
    private void updateComponents() {
        timeFrame.setEnabled(timeFrameEnabled.isSelected());
        targetCalories.setEnabled(targetCaloriesEnabled.isSelected());
        diet.setEnabled(dietEnabled.isSelected());
        exclude.setEnabled(excludeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.timeFrame(this.timeFrame.getText());
        nodeSettings.timeFrameEnabled(this.timeFrameEnabled.isSelected());
        nodeSettings.targetCalories(this.targetCalories.getText());
        nodeSettings.targetCaloriesEnabled(this.targetCaloriesEnabled.isSelected());
        nodeSettings.diet(this.diet.getText());
        nodeSettings.dietEnabled(this.dietEnabled.isSelected());
        nodeSettings.exclude(this.exclude.getText());
        nodeSettings.excludeEnabled(this.excludeEnabled.isSelected());
        // The cast assumes an item is selected. The value stored is the mapper's identifier, not
        // the mapper itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty result format throws here and nothing is
        // written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        this.timeFrame.setText(nodeSettings.timeFrame());
        this.timeFrameEnabled.setSelected(nodeSettings.timeFrameEnabled());
        this.targetCalories.setText(nodeSettings.targetCalories());
        this.targetCaloriesEnabled.setSelected(nodeSettings.targetCaloriesEnabled());
        this.diet.setText(nodeSettings.diet());
        this.dietEnabled.setSelected(nodeSettings.dietEnabled());
        this.exclude.setText(nodeSettings.exclude());
        this.excludeEnabled.setSelected(nodeSettings.excludeEnabled());
        // The lookup returns the instance from the same array the combo box was filled from, so
        // the selection matches it.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Loading sets the check boxes without firing their listeners, so the fields' enabled
        // state is synced explicitly at the end.
        updateComponents();
    }

}
