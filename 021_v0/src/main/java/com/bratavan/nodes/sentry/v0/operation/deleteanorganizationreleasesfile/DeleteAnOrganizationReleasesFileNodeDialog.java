/*
 * Builds the options tab for the delete-release-file node and moves values between its widgets and
 * a settings object that the dialog owns. Three text fields and a result-format combo box sit in a
 * four-row grid. Loading pushes the stored settings into the widgets. Saving copies the widget
 * values back, validates them and writes them out. One settings object is created per dialog and
 * reused on every load and save.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationreleasesfile;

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

class DeleteAnOrganizationReleasesFileNodeDialog extends NodeDialogPane {

    /**
     * Carries values between a load and a save; saveSettingsTo overwrites all four of its fields
     * from the widgets before writing, so values from an earlier load cannot leak into a save.
     */
    private final DeleteAnOrganizationReleasesFileNodeSettings nodeSettings;

    // Parameter: Organization Id or Slug
    private JTextField organizationIdOrSlug;

    // Parameter: Version
    private JTextField version;

    // Parameter: File Id
    private JTextField fileId;

    // Parameter: Result Format
    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnOrganizationReleasesFileNodeDialog() {
        nodeSettings = new DeleteAnOrganizationReleasesFileNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label with no weight, an empty JLabel in
     * column 1 as a spacer, and the input in column 2 with weightx 1.0 and horizontal fill, so
     * only the inputs widen when the dialog grows. One GridBagConstraints object is reused for
     * every cell, so each row resets gridx, weightx, fill and anchor before adding its label.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Parameter: Organization Id or Slug
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Parameter: Version
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton versionLabel = new LabelButton("Version:");
        panel.add(versionLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        version = new JTextField(30);
        panel.add(version, c);

        // Parameter: File Id
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileIdLabel = new LabelButton("File Id:");
        panel.add(fileIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, c);

        // Parameter: Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items come from the shared MAPPERS array, so they are the same instances that
        // getResponseMapper returns, which lets setSelectedItem in loadSettingsFrom select the
        // stored choice.
        resultFormat = new JComboBox<>(DeleteAnOrganizationReleasesFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * Copies the widgets into nodeSettings first, because validateSettings checks those copied
     * values; an empty text field makes it throw InvalidSettingsException, so the save stops and
     * nothing is written.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.version(version.getText());
        nodeSettings.fileId(fileId.getText());
        // Only the identifier string of the chosen mapper is stored; loading maps that string back
        // to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Fills nodeSettings before touching the widgets, because every widget is set from its
     * getters; getResponseMapper throws NoSuchElementException if the stored identifier matches
     * none of MAPPERS.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        version.setText(nodeSettings.version());
        fileId.setText(nodeSettings.fileId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
