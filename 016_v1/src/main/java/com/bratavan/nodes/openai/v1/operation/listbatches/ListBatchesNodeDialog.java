/*
 * Builds the configuration dialog for listing batches: one Options tab with an After text field
 * and a Limit spinner, each switched on by its own checkbox, plus a Result Format combo box filled
 * from ListBatchesNodeSettings.MAPPERS. When the dialog opens, loadSettingsFrom fills a private
 * ListBatchesNodeSettings and copies its values into the widgets. On saving, saveSettingsTo copies
 * the widgets back, validates and writes. updateComponents keeps each value widget enabled only
 * while its checkbox is ticked.
 */
package com.bratavan.nodes.openai.v1.operation.listbatches;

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

class ListBatchesNodeDialog extends NodeDialogPane {

    /**
     * A working copy that sits between the widgets and the stored settings; it is reloaded each
     * time the dialog opens.
     */
    private final ListBatchesNodeSettings nodeSettings;

    private JTextField after;
    private JCheckBox afterEnabled;

    private JSpinner limit;
    private JCheckBox limitEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ListBatchesNodeDialog() {
        nodeSettings = new ListBatchesNodeSettings();

        // Add "Options" tab
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); // Adjust padding as needed

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding. Each row puts its label right-aligned in column 0, its
        // checkbox in column 1, and its value in column 2, stretched over the spare width.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;

        // After:
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        {
            LabelButton label = new LabelButton("After:");
            panel.add(label, c);

            // Enable checkbox
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            afterEnabled = new JCheckBox();
            afterEnabled.addActionListener(e -> updateComponents());
            // Clicking the label toggles the checkbox by hand; setSelected fires no ActionEvent,
            // so updateComponents must be called here as well.
            label.addActionListener(e -> {
                afterEnabled.setSelected(!afterEnabled.isSelected());
                updateComponents();
            });
            panel.add(afterEnabled, c);

            // Value field
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            after = new JTextField(30);
            panel.add(after, c);
        }

        c.gridy++;

        // Limit:
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        {
            LabelButton label = new LabelButton("Limit:");
            panel.add(label, c);

            // Enable checkbox
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(e -> updateComponents());
            label.addActionListener(e -> {
                limitEnabled.setSelected(!limitEnabled.isSelected());
                updateComponents();
            });
            panel.add(limitEnabled, c);

            // Spinner
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The default and both bounds come from ListBatchesNodeSettings, with a step of one.
            limit = new JSpinner(new SpinnerNumberModel(ListBatchesNodeSettings.LIMIT_DEFAULT_VALUE, //
                    ListBatchesNodeSettings.LIMIT_MINIMUM_VALUE, //
                    ListBatchesNodeSettings.LIMIT_MAXIMUM_VALUE, //
                    Integer.valueOf(1)));
            panel.add(limit, c);
        }

        c.gridy++;

        // Result Format:
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        // (Placeholder)
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column, because the result format has no enable flag;
        // this keeps the combo box in column 2 with the other values.
        panel.add(new JLabel(""), c);

        // Select
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListBatchesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        ++c.gridy;
        return panel;
    }

    /**
     * Disabling only greys out the value widgets; saveSettingsTo still stores their current
     * contents along with the unticked flag.
     */
    private void updateComponents() {
        after.setEnabled(afterEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.after(after.getText());
        nodeSettings.afterEnabled(afterEnabled.isSelected());
        // The cast expects the spinner model to hold Integer values.
        nodeSettings.limit((Integer) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an InvalidSettingsException stops the save before
        // anything is added to the passed settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        after.setText(nodeSettings.after());
        afterEnabled.setSelected(nodeSettings.afterEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed after the loads because setSelected on the checkboxes fires no ActionEvent, so
        // the listeners would not enable or disable the value widgets.
        updateComponents();
    }

}
