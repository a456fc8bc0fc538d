/*
 * Builds the options tab of a KNIME node dialog for listing projects and moves values between its
 * widgets and a ListProjectsNodeSettings instance. The constructor lays out two rows: a query row
 * with an on/off checkbox, and a result format row. loadSettingsFrom fills the settings object
 * from stored settings and then copies it into the widgets. saveSettingsTo copies the widgets
 * back, validates, and writes. updateComponents ties whether the query field can be edited to its
 * checkbox.
 */
package com.bratavan.nodes.runner.operation.listprojects;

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

/**
 * <code>NodeDialog</code> for the list projects operation.
 * 
 */
class ListProjectsNodeDialog extends NodeDialogPane {

    /* Holds the node settings. */
    private final ListProjectsNodeSettings nodeSettings =
        new ListProjectsNodeSettings();

    /**
     * Query text is stored separately from its checkbox flag, so the text is saved and restored
     * even while the checkbox is cleared.
     */
    private JTextField q;
    private JCheckBox qEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ListProjectsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, and GridBagLayout copies it on each
        // add, so each row resets gridx, weightx, fill and anchor before placing its label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.qEnabled = new JCheckBox();
        this.qEnabled.addActionListener(e -> updateComponents());
        // setSelected fires no ActionEvent, so clicking the label toggles the checkbox and then
        // calls updateComponents itself.
        queryLabel.addActionListener(e -> {
            this.qEnabled.setSelected(!this.qEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.qEnabled, c);
        c.gridx++;
        // Only the third column gets horizontal weight and fill, so the input field takes the
        // extra width while the label and checkbox keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.q = new JTextField(30);
        panel.add(this.q, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder in the checkbox column keeps the format combo in the third column,
        // in line with the query field, because the format has no on/off switch.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat =
            new JComboBox<>(ListProjectsNodeSettings.MAPPERS);
        this.resultFormat
            .setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        this.q.setEnabled(this.qEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
        throws InvalidSettingsException {
        this.nodeSettings.q(this.q.getText());
        this.nodeSettings.qEnabled(this.qEnabled.isSelected());

        // The combo holds ResponseMapper objects, and only the chosen mapper's identifier goes
        // into the settings.
        this.nodeSettings.resultFormat(
            ((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an exception from it stops the method before the
        // target settings are touched.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
        final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.q.setText(this.nodeSettings.q());
        this.qEnabled.setSelected(this.nodeSettings.qEnabled());

        // The combo is not editable, so a value that is not one of MAPPERS leaves the current
        // selection unchanged.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // Setting the checkbox in code fires no ActionEvent, so the query field's enabled state is
        // synced here explicitly.
        updateComponents();
    }
}
