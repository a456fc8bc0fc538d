/*
 * Builds the Swing options dialog for listing paginated fine-tuning jobs, with an after cursor and
 * a limit that each have a checkbox to switch them on, plus a result format chosen from the
 * settings' mapper list. A private settings object sits between the widgets and the stored node
 * settings. Loading fills that object first and then the widgets. Saving copies the widgets back,
 * validates and writes out. updateComponents keeps each value field enabled only while its
 * checkbox is ticked.
 */
package com.bratavan.nodes.openai.v1.operation.listpaginatedfinetuningjobs;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class ListPaginatedFineTuningJobsNodeDialog extends NodeDialogPane {

    /**
     * Holds values on their way between the widgets and the node settings; the node model keeps
     * its own separate instance.
     */
    private final ListPaginatedFineTuningJobsNodeSettings nodeSettings = new ListPaginatedFineTuningJobsNodeSettings();

    // UI elements
    private JTextField after;
    /**
     * Ticked means the model adds the after query parameter to the URL; the text itself is stored
     * whether or not it is ticked.
     */
    private JCheckBox afterEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    /**
     * Items are the MAPPERS instances themselves, so selecting by the instance that
     * getResponseMapper returns picks the matching entry.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListPaginatedFineTuningJobsNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * Create the options panel.
     */
    private Component createOptionsPanel() {
        // Create options panel.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each cell sets weightx, fill and
        // anchor again rather than inheriting the previous cell's values.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Row.
        c.gridy = 0;

        // Create group Pagination.
        {
            // Create parameter: after

            // Column: Label
            c.gridx = 0;
            // Label column has weight 0 and no fill, so only the value column takes extra width;
            // the east anchor puts labels flush against their checkbox.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton afterLabel = new LabelButton("After:");
            panel.add(afterLabel, c);

            // Column: Enabled Checkbox
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            afterEnabled = new JCheckBox();
            afterEnabled.addActionListener(e -> updateComponents());
            // Clicking the label toggles the checkbox; setSelected does not fire the checkbox's
            // ActionListener, so updateComponents is called here directly.
            afterLabel.addActionListener(e -> {
                afterEnabled.setSelected(!afterEnabled.isSelected());
                updateComponents();
            });
            panel.add(afterEnabled, c);

            // Column: Value
            c.gridx++;
            // The value column gets all spare width (weight 1) and stretches horizontally.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            after = new JTextField(30);
            panel.add(after, c);

            // End row.
            c.gridy++;

            // Create parameter: limit

            // Column: Label
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton limitLabel = new LabelButton("Limit:");
            panel.add(limitLabel, c);

            // Column: Enabled Checkbox
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(e -> updateComponents());
            limitLabel.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);

            // Column: Value
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Starts at 20 with a step of 1; the null minimum and maximum from the settings leave
            // the spinner without bounds.
            limit = new JSpinner(new SpinnerNumberModel(
                    ListPaginatedFineTuningJobsNodeSettings.LIMIT_DEFAULT_VALUE,
                    ListPaginatedFineTuningJobsNodeSettings.LIMIT_MINIMUM_VALUE,
                    ListPaginatedFineTuningJobsNodeSettings.LIMIT_MAXIMUM_VALUE,
                    Integer.valueOf(1)
            ));
            panel.add(limit, c);

            // End row.
            c.gridy++;
        }

        // Create group Response.
        {
            // Create parameter: Result Format

            // Column: Label
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            // This label has no listener, since the result format has no enable checkbox to
            // toggle.
            panel.add(new LabelButton("Result Format:"), c);

            // Column: Enabled Checkbox
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // Empty placeholder fills the checkbox column, so the combo box lines up in the third
            // column with the other value fields.
            panel.add(new JLabel(""), c);

            // Column: Value
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(ListPaginatedFineTuningJobsNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            // End row.
            c.gridy++;
        }

        return panel;
    }

    /**
     * Update components.
     */
    private void updateComponents() {

        // Only the enabled state changes; values keep what was typed and are still saved.
        after.setEnabled(afterEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Save UI to settings.
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        nodeSettings.limit(((Integer) limit.getValue()));
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Stores the selected mapper's identifier, which getResponseMapper later matches back to a
        // MAPPERS entry; validation runs next, so a null or empty identifier throws before
        // anything is written.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validate settings.
        nodeSettings.validateSettings();
        // Save settings to dialog output.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

        // Fills the buffer first, so keys that are missing fall back to the settings' defaults
        // before the widgets read them.
        nodeSettings.loadSettingsFrom(settings);

        // Load settings into UI.
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // mapper, which the dialog does not catch.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Update enabled status of components.
        updateComponents();
    }
}
