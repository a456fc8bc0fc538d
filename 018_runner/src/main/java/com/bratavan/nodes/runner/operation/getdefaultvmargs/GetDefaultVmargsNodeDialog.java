/*
 * Builds the Options tab of a node dialog with an optional KNIME version field and a result-format
 * choice, and copies them to and from a GetDefaultVmargsNodeSettings instance. loadSettingsFrom
 * fills the widgets, and saveSettingsTo reads them back, validates them and writes them, with
 * nodeSettings as the shared buffer. The version text field can be edited only while its enable
 * checkbox is ticked, and updateComponents applies that rule after every toggle and after loading.
 */
package com.bratavan.nodes.runner.operation.getdefaultvmargs;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class GetDefaultVmargsNodeDialog extends NodeDialogPane {
    /**
     * Reused across every load and save; saving overwrites its values from the widgets.
     */
    private final GetDefaultVmargsNodeSettings nodeSettings = new GetDefaultVmargsNodeSettings();

    private JTextField knimeVersion;
    private JCheckBox knimeVersionEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetDefaultVmargsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object covers every cell, because GridBagLayout copies it on each add,
        // so each row resets gridx, weightx, fill and anchor first.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // first line:
        c.gridy = 0;

        // input parameter "knimeVersion"
        c.gridx = 0;
        // The label column is fixed-width and right-aligned.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton knimeVersionLabel = new LabelButton("KNIME Version:");
        panel.add(knimeVersionLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        knimeVersionEnabled = new JCheckBox();
        knimeVersionEnabled.addActionListener(e -> updateComponents());
        // A click on the label toggles the enable checkbox; since setSelected fires no action
        // event, the field state is updated here as well.
        knimeVersionLabel.addActionListener(e -> {
            knimeVersionEnabled.setSelected(!knimeVersionEnabled.isSelected());
            updateComponents();
        });
        panel.add(knimeVersionEnabled, c);
        c.gridx++;
        // Only the third column grows with the dialog and fills its width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The version text is editable only while knimeVersionEnabled is ticked.
        knimeVersion = new JTextField(30);
        panel.add(knimeVersion, c);
        c.gridy++;

        // parameter "resultFormat":
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The blank label keeps the middle column, which holds the enable checkbox in the version
        // row, so both rows share one grid.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices are limited to the fixed MAPPERS list, drawn by the ResponseMapper renderer.
        resultFormat = new JComboBox<>(GetDefaultVmargsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        knimeVersion.setEnabled(knimeVersionEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The text and its enable flag are both stored, even when the text field is disabled.
        nodeSettings.knimeVersion(knimeVersion.getText());
        nodeSettings.knimeVersionEnabled(knimeVersionEnabled.isSelected());
        // The selection is stored as the mapper's identifier; the cast relies on the combo box
        // holding only ResponseMapper items.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // validateSettings runs first, so the write happens only once it returns normally.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
    throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        knimeVersion.setText(nodeSettings.knimeVersion());
        knimeVersionEnabled.setSelected(nodeSettings.knimeVersionEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // setSelected on the checkbox fires no action event, so the text field's enabled state is
        // synced here after loading.
        updateComponents();
    }
}
