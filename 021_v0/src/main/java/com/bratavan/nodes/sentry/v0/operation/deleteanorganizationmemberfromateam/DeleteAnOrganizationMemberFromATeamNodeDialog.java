/*
 * Builds the Swing options tab for the node and moves values between its widgets and a private
 * settings object. The tab has four rows: three free-text fields and a result-format combo box
 * that lists the shared MAPPERS. loadSettingsFrom reads stored settings into the settings object
 * and then into the widgets. saveSettingsTo copies the widgets back, validates them and writes
 * them out. Because saving validates first, the dialog cannot store settings while any field is
 * empty.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberfromateam;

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

class DeleteAnOrganizationMemberFromATeamNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only as a go-between. It is refilled from stored settings on every load
     * and from the widgets on every save, so nothing in it needs to survive between those calls.
     */
    private final DeleteAnOrganizationMemberFromATeamNodeSettings nodeSettings = new DeleteAnOrganizationMemberFromATeamNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField memberId;

    private JTextField teamIdOrSlug;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnOrganizationMemberFromATeamNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three columns: an east-aligned label, an empty spacer label, and the input.
     * Only the input takes extra width (weightx 1) and stretches horizontally. One constraints
     * object is reused for every cell, so each row resets gridx, weightx, fill and anchor before
     * adding its label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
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
        final var memberIdLabel = new LabelButton("Member Id:");
        panel.add(memberIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        memberId = new JTextField(30);
        panel.add(memberId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var teamIdOrSlugLabel = new LabelButton("Team Id or Slug:");
        panel.add(teamIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        teamIdOrSlug = new JTextField(30);
        panel.add(teamIdOrSlug, c);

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
        // The options are the MAPPERS instances themselves, so the object returned by
        // getResponseMapper is one of the items and setSelectedItem in loadSettingsFrom can match
        // it. A box built from an array starts with its first entry selected.
        resultFormat = new JComboBox<>(DeleteAnOrganizationMemberFromATeamNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // nothing to update
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.memberId(memberId.getText());
        nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The settings are parsed first so the getters below return stored values.
        // getResponseMapper throws NoSuchElementException when the stored format identifier
        // matches no entry in MAPPERS.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        memberId.setText(nodeSettings.memberId());
        teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
