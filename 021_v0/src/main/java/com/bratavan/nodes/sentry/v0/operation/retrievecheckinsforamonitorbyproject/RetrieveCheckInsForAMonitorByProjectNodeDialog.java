/*
 * Builds the node's Swing options tab and moves its values to and from the node's settings. The
 * tab has three text fields for the organization, project and monitor identifiers and a combo box
 * for the result format. The framework calls loadSettingsFrom to fill the widgets from stored
 * settings. It calls saveSettingsTo to copy widget text back, validate it and store it. Both go
 * through a settings object owned by this dialog and separate from the model's, so values reach
 * the model only through the NodeSettings the framework passes.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievecheckinsforamonitorbyproject;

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
 * This class implements the dialog of the node which assists the user in configuring the node.
 */
class RetrieveCheckInsForAMonitorByProjectNodeDialog extends NodeDialogPane {

    /**
     * Working copy of the settings; every load and every save overwrites all four values, so it
     * keeps no state of its own between dialog openings.
     */
    private final RetrieveCheckInsForAMonitorByProjectNodeSettings nodeSettings = new RetrieveCheckInsForAMonitorByProjectNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField monitorIdOrSlug;

    private JComboBox<ResponseMapper> resultFormat;

    RetrieveCheckInsForAMonitorByProjectNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out four rows on a three-column grid: an east-anchored label at column 0, an empty
     * label as a spacer at column 1, and the input at column 2. Only column 2 gets weightx 1 and
     * horizontal fill, so resizing the dialog widens the inputs while the labels keep their size.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor; otherwise the input's weight of 1 and horizontal fill would carry into
        // the next row's label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        // The west anchor set here stays in effect for the input cell that follows in the same
        // row.
        c.anchor = GridBagConstraints.WEST;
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
        c.anchor = GridBagConstraints.EAST;
        var projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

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
        var monitorLabel = new LabelButton("Monitor Id or Slug:");
        panel.add(monitorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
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
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo items are the same MAPPERS instances that the settings class searches, which
        // lets loadSettingsFrom select the stored mapper directly.
        resultFormat = new JComboBox<>(RetrieveCheckInsForAMonitorByProjectNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies all widgets into the settings before validating, so an empty field makes
        // validateSettings throw InvalidSettingsException, which propagates before anything is
        // written to the NodeSettings.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Loads into the settings object first, so missing keys take their defaults, then pushes
        // each value into its widget; setText with a null identifier leaves the field empty.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
        // getResponseMapper throws if the stored result format matches no mapper identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
