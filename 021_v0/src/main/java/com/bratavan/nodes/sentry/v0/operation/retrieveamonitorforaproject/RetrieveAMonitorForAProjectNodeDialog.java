/*
 * Builds a one-tab Swing dialog with three text fields and a result-format combo box, and moves
 * their values to and from the node's stored settings through a private settings object. On load,
 * that object is filled from the framework's settings and its values are copied into the widgets.
 * On save, widget values are copied back, validated and written, so an empty field blocks saving
 * with an InvalidSettingsException.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitorforaproject;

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

/**
 * Node's {@link NodeDialogPane}. Its settings are represented by the node's {@link RetrieveAMonitorForAProjectNodeSettings}.
 *
 */
class RetrieveAMonitorForAProjectNodeDialog extends NodeDialogPane {

    /**
     * Holds settings only while converting between widgets and NodeSettings; every load refills it
     * and every save overwrites all four values.
     */
    private final RetrieveAMonitorForAProjectNodeSettings nodeSettings = new RetrieveAMonitorForAProjectNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField monitorIdOrSlug;
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveAMonitorForAProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor to keep values from the previous cell from carrying over.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row has three columns: a right-aligned label button at gridx 0, an empty JLabel at
        // gridx 1, and the input at gridx 2. Only the input gets weightx 1 and horizontal fill, so
        // it takes all extra width when the dialog is resized.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final var organizationIdOrSlugLabel = new JLabel("");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Moving to the next row also resets gridx to 0 so the row starts again at the left
        // column.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final var projectIdOrSlugLabel = new JLabel("");
        panel.add(projectIdOrSlugLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var monitorLabel = new LabelButton("Monitor Id or Slug:");
        panel.add(monitorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final var monitorIdOrSlugLabel = new JLabel("");
        panel.add(monitorIdOrSlugLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        monitorIdOrSlug = new JTextField(30);
        panel.add(monitorIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var resultFormatButton = new LabelButton("Result Format:");
        panel.add(resultFormatButton, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final var resultFormatLabel = new JLabel("");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo lists the same MAPPERS array that getResponseMapper searches, so a selected
        // item's identifier resolves back to a mapper.
        resultFormat = new JComboBox<>(RetrieveAMonitorForAProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    /**
     * Copies every widget into nodeSettings and validates before writing. An empty text field
     * makes this throw InvalidSettingsException before anything is written; getText returns an
     * empty string rather than null, so emptiness is what the check catches.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
        // The combo holds mapper objects, but the settings keep only the identifier string.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills nodeSettings first so absent keys take its fallbacks, then pushes the values into the
     * widgets. The combo selection goes through getResponseMapper, which throws if the stored
     * format matches no mapper identifier.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
