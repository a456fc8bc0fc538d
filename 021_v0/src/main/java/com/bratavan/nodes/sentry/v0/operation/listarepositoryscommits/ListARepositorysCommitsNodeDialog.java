/*
 * Builds a Swing "Options" tab with three rows (two text fields and a result-format combo box) and
 * moves their values to and from a private settings object. loadSettingsFrom reads stored settings
 * into that object and copies its values into the components. saveSettingsTo copies the component
 * values back, validates them, and only then writes them out. Both methods share the one settings
 * instance, so each save overwrites whatever the last load left there.
 */
package com.bratavan.nodes.sentry.v0.operation.listarepositoryscommits;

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

class ListARepositorysCommitsNodeDialog extends NodeDialogPane {

    /**
     * Stages values between the components and the stored settings; the dialog never reads
     * NodeSettings directly.
     */
    private final ListARepositorysCommitsNodeSettings nodeSettings = new ListARepositorysCommitsNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField repoId;
    private JComboBox<ResponseMapper> resultFormat;

    ListARepositorysCommitsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row uses three columns: the label at gridx 0, an empty JLabel spacer at 1, and the
        // input at 2. Only the input gets weightx 1, so it absorbs all extra width.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0; //right-align label by preventing the column from growing
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Moves to the next row; gridx and the label constraints are reset at the top of each row.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0; //right-align label by preventing the column from growing
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton repoLabel = new LabelButton("Repo Id:");
        panel.add(repoLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        repoId = new JTextField(30);
        panel.add(repoId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0; //right-align label by preventing the column from growing
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo lists MAPPERS in array order, so the table-mapping entry at index 0 appears
        // first.
        resultFormat = new JComboBox<>(ListARepositorysCommitsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Empty hook run at the end of every load; none of the components depend on each other's
     * values yet.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // A blank text field yields "", which validateSettings rejects just as it rejects null.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.repoId(repoId.getText());
        // The cast holds because the combo's items come only from MAPPERS; the mapper's identifier
        // string is what gets stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty Organization or Repo field aborts the save with
        // that field's message, and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // Settings that were never set load as null, and setText(null) leaves the field empty.
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        repoId.setText(nodeSettings.repoId());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
