/*
 * Builds the Swing options tab for the issue bulk-removal node and moves values between its
 * controls and a settings object. Each row is a label, then a middle cell, then an input that
 * stretches horizontally; the middle cell is an empty placeholder except on the Id row, where it
 * holds the enable checkbox. On load, the settings object is filled from the stored node settings
 * and then copied into the controls. On save, the controls are copied back, validated and written
 * out, so a missing organization or project blocks saving. The Id spinner is enabled only while
 * its checkbox is ticked.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkremovealistofissues;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class BulkRemoveAListOfIssuesNodeDialog extends NodeDialogPane {

    /**
     * Working copy reused by both load and save; it mirrors the controls and is a separate
     * instance from the one the node model holds.
     */
    private final BulkRemoveAListOfIssuesNodeSettings nodeSettings = new BulkRemoveAListOfIssuesNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JSpinner id;
    private JCheckBox idEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    BulkRemoveAListOfIssuesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column GridBag grid with one row per setting. The constraints object is
     * reused, so each row first resets gridx, weightx, fill and anchor; otherwise the previous
     * row's input settings (weight 1, horizontal fill) would carry over and stretch the label.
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
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column so this row lines up with the Id row, whose
        // middle cell holds the checkbox.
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
        LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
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
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        idEnabled = new JCheckBox();
        // The checkbox and an action on the Id label both end in updateComponents, so the
        // spinner's enabled state follows the box however it is toggled. The label listener flips
        // the box itself because setSelected fires no action event.
        idEnabled.addActionListener(__ -> updateComponents());
        idLabel.addActionListener(event -> {
            idEnabled.setSelected(!idEnabled.isSelected());
            updateComponents();
        });
        panel.add(idEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A null minimum or maximum leaves SpinnerNumberModel unbounded on that side; values step
        // by 1 from the default of 0.
        id = new JSpinner(
                new SpinnerNumberModel(BulkRemoveAListOfIssuesNodeSettings.ID_DEFAULT_VALUE, BulkRemoveAListOfIssuesNodeSettings.ID_MINIMUM_VALUE, BulkRemoveAListOfIssuesNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(id, c);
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
        // The combo holds the shared MAPPERS instances, so on load setSelectedItem matches the
        // exact object that getResponseMapper returns.
        resultFormat = new JComboBox<>(BulkRemoveAListOfIssuesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Called after every toggle and again after loading, since loading sets the checkbox without
     * triggering its listener.
     */
    private void updateComponents() {
        id.setEnabled(idEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        // The spinner's model holds Integer values, so the cast unboxes. The value is saved even
        // while the Id is disabled, so it survives toggling off and on.
        nodeSettings.id((int) id.getValue());
        nodeSettings.idEnabled(idEnabled.isSelected());
        // Stores the mapper's identifier rather than the object; getResponseMapper resolves it
        // back to a mapper when needed.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so empty organization or project text throws
        // and the dialog refuses to apply.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys absent from the stored settings fall back to the settings class defaults; for
        // example, an Id that was never saved loads as 0 and disabled.
        nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        this.projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        id.setValue(nodeSettings.id());
        idEnabled.setSelected(nodeSettings.idEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
