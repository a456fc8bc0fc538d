/*
 * Builds the settings dialog for listing a project's rate limits and moves values between its
 * Swing widgets and a ListProjectRateLimitsNodeSettings instance. createOptionsPanel lays out one
 * row per setting; the optional query values (limit, after, before) each get a checkbox that turns
 * their input on or off. saveSettingsTo copies the widgets into the settings object, validates it
 * and writes it out. loadSettingsFrom goes the other way and then refreshes which inputs are
 * enabled.
 */
package com.bratavan.nodes.openai.v1.operation.listprojectratelimits;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "ListProjectRateLimits" Node.
 * List project rate limits.
 *
 */
class ListProjectRateLimitsNodeDialog extends NodeDialogPane {

    /**
     * Working copy of the settings, shared by load and save. Both directions go through its keys,
     * defaults and validateSettings, so the dialog and the model read and write settings the same
     * way.
     */
    private final ListProjectRateLimitsNodeSettings nodeSettings = new ListProjectRateLimitsNodeSettings();

    private javax.swing.JTextField projectId;
    private javax.swing.JSpinner limit;
    private javax.swing.JCheckBox limitEnabled;
    private javax.swing.JTextField after;
    private javax.swing.JCheckBox afterEnabled;
    private javax.swing.JTextField before;
    private javax.swing.JCheckBox beforeEnabled;

    /**
     * Filled from MAPPERS; only the selected mapper's identifier is stored, not the mapper object.
     */
    private javax.swing.JComboBox<ResponseMapper> resultFormat;

    ListProjectRateLimitsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the options out on a three-column grid. Column 0 holds the clickable label,
     * right-aligned. Column 1 holds an enable checkbox or an empty placeholder. Column 2 holds the
     * input, which alone gets horizontal weight and so takes any extra width. One
     * GridBagConstraints object is reused and changed row by row, so every row must reset gridx,
     * weightx, fill and anchor before adding its label.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps the text field in column 2 for a row that has no enable checkbox.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        panel.add(projectId, c);
        // Moves down one row; each following row relies on gridy having been advanced here.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new javax.swing.JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code. setSelected does not fire the
        // checkbox's ActionListener, so updateComponents has to be called here as well.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum make SpinnerNumberModel unbounded, so the dialog accepts any
        // int. The step is 1, and the starting value is 100 until loadSettingsFrom replaces it.
        limit = new javax.swing.JSpinner(new SpinnerNumberModel(
                ListProjectRateLimitsNodeSettings.LIMIT_DEFAULT_VALUE,
                ListProjectRateLimitsNodeSettings.LIMIT_MINIMUM_VALUE,
                ListProjectRateLimitsNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new javax.swing.JCheckBox();
        afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
            afterEnabled.setSelected(!afterEnabled.isSelected());
            updateComponents();
        });
        panel.add(afterEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var beforeLabel = new LabelButton("Before:");
        panel.add(beforeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        beforeEnabled = new javax.swing.JCheckBox();
        beforeEnabled.addActionListener(e -> updateComponents());
        beforeLabel.addActionListener(e -> {
            beforeEnabled.setSelected(!beforeEnabled.isSelected());
            updateComponents();
        });
        panel.add(beforeEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        before = new JTextField(30);
        panel.add(before, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // With a single entry in MAPPERS, the combo box offers exactly one choice. The custom
        // renderer controls how each mapper is shown in the list.
        resultFormat = new JComboBox<>(ListProjectRateLimitsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Greys out each optional input whose checkbox is cleared. The value stays in the widget and
     * is still saved; only the enabled flag decides whether the model sends it.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        after.setEnabled(afterEnabled.isSelected());
        before.setEnabled(beforeEnabled.isSelected());
    }

    /**
     * Fills nodeSettings from every widget, then validates before writing anything. An empty
     * Project Id therefore throws InvalidSettingsException and leaves settings untouched. The int
     * cast depends on the spinner model holding Integer values.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.projectId(projectId.getText());
        nodeSettings.limit((int)limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.before(before.getText());
        nodeSettings.beforeEnabled(beforeEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Loads into nodeSettings first, so missing keys fall back to its defaults, then pushes each
     * value into its widget. Selecting the result format goes through getResponseMapper, which
     * throws if the stored identifier matches no mapper. updateComponents must run last because
     * setting checkboxes in code fires no action listeners; without it, input enabled states would
     * not match the loaded flags.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        projectId.setText(nodeSettings.projectId());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        before.setText(nodeSettings.before());
        beforeEnabled.setSelected(nodeSettings.beforeEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
