/*
 * Builds the Swing dialog for the issue-removal node: one Options tab with two text fields and a
 * result-format combo box, laid out in a three-column grid. loadSettingsFrom pushes stored values
 * into the widgets through a private settings object. saveSettingsTo copies the widget values
 * back, validates them and writes them, so input that fails validation stops the save with the
 * validation message.
 */
package com.bratavan.nodes.sentry.v0.operation.removeanissue;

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
 * <code>NodeDialog</code> for the "Remove an Issue" Node.
 */
class RemoveAnIssueNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and KNIME's settings objects; it is a separate instance from the
     * one the node model holds, and the two exchange values only through saved settings.
     */
    private final RemoveAnIssueNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;
    private JTextField issueId;

    private JComboBox<ResponseMapper> resultFormat;

    RemoveAnIssueNodeDialog() {
        nodeSettings = new RemoveAnIssueNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every row. Each row block after the first resets
        // gridx, weightx, fill and anchor, because the previous row leaves them at the third
        // column, weight 1, HORIZONTAL and WEST.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        {
            // Organization Id or Slug (required)
            c.gridx = 0;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
            panel.add(organizationLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label occupies the middle column so that every row has three cells: label,
            // blank, input.
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            organizationIdOrSlug = new JTextField(30);
            panel.add(organizationIdOrSlug, c);
            c.gridy++;
        }
        {
            // Issue Id (required)
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton issueLabel = new LabelButton("Issue Id:");
            panel.add(issueLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            issueId = new JTextField(30);
            panel.add(issueId, c);
            c.gridy++;
        }
        {
            // Result Format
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
            // The items are the MAPPERS instances themselves, which lets loadSettingsFrom select
            // the object returned by getResponseMapper directly.
            resultFormat = new JComboBox<>(RemoveAnIssueNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.issueId(issueId.getText());
        // Only the identifier string is stored, since the settings class keeps the format as text.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty field throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        issueId.setText(nodeSettings.issueId());
        // Throws NoSuchElementException if the stored format matches no mapper identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
