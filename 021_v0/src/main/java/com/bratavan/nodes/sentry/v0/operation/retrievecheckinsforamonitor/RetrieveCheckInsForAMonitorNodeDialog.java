/*
 * Builds the Swing options tab for the check-in retrieval node and moves values between its
 * widgets and a settings object. The constructor lays out three labelled rows once.
 * loadSettingsFrom fills the two text fields and the format combo box from stored settings, and
 * saveSettingsTo copies them back, validates them, then writes them. One
 * RetrieveCheckInsForAMonitorNodeSettings instance serves as the buffer in both directions.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitor;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class RetrieveCheckInsForAMonitorNodeDialog extends NodeDialogPane {

    /**
     * Working copy reused by every load and save; this dialog never hands it to the node model,
     * which keeps its own instance.
     */
    private final RetrieveCheckInsForAMonitorNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;

    private JTextField monitorIdOrSlug;

    /**
     * Holds the mapper objects from the settings' MAPPERS array itself, so selecting by object in
     * loadSettingsFrom matches the entries directly.
     */
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveCheckInsForAMonitorNodeDialog() {
        nodeSettings = new RetrieveCheckInsForAMonitorNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row follows the same three-column GridBagLayout pattern: a right-aligned label that
     * does not grow, an empty placeholder label, and a field that takes all extra width because
     * only it has weightx 1.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        LabelButton monitorLabel = new LabelButton("Monitor Id or Slug:");
        panel.add(monitorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        monitorIdOrSlug = new JTextField(30);
        panel.add(monitorIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box lists MAPPERS in array order, so the first mapper stays selected until
        // settings are loaded.
        resultFormat = new JComboBox<>(RetrieveCheckInsForAMonitorNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Empty text fields give empty strings, and validateSettings treats empty like missing, so
        // an unfilled field makes saving fail with an InvalidSettingsException.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written to the settings object, so invalid input
        // leaves it untouched and the exception passes to the dialog framework.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
        // getResponseMapper returns one of the same MAPPERS instances shown in the combo box, so
        // this selection finds it; a stored identifier that no mapper has makes that call throw
        // NoSuchElementException instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
