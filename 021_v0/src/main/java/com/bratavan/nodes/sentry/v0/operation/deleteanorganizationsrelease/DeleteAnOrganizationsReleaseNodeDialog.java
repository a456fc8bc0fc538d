/*
 * Builds the node's configuration tab and moves values between its Swing fields and a
 * DeleteAnOrganizationsReleaseNodeSettings instance. KNIME calls loadSettingsFrom to fill the two
 * text fields and the result-format combo box from stored settings. It calls saveSettingsTo to
 * copy the user's entries back, check them and write them out. The one settings object lives as
 * long as the dialog and is reused on every load and save, so it holds whatever was last loaded or
 * typed in.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationsrelease;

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

class DeleteAnOrganizationsReleaseNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings; the widgets are filled from it and written back into it, never
     * straight from or to the KNIME settings.
     */
    private final DeleteAnOrganizationsReleaseNodeSettings nodeSettings;

    {
        nodeSettings = new DeleteAnOrganizationsReleaseNodeSettings();
    }

    private JTextField organizationIdOrSlug;

    private JTextField version;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAnOrganizationsReleaseNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows in a three-column grid: a right-aligned label, an empty spacer label,
     * and an input that takes all spare width (weightx 1) and fills horizontally. Each row resets
     * gridx, weightx, fill and anchor because the single GridBagConstraints instance is reused and
     * still carries the previous cell's values.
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
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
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
        final LabelButton versionLabel = new LabelButton("Version:");
        panel.add(versionLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        version = new JTextField(30);
        panel.add(version, c);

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
        // Lists the shared MAPPERS instances, so loadSettingsFrom can select an entry by passing
        // the very object that getResponseMapper returns.
        resultFormat = new JComboBox<>(DeleteAnOrganizationsReleaseNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.setOrganizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.setVersion(version.getText());
        // The cast is needed because getSelectedItem returns Object; only the mapper's identifier
        // is stored, not the mapper itself.
        nodeSettings.setResultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so the dialog cannot be applied while a
        // required value is empty; the staging object has already taken the new values at this
        // point.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // The shared settings object is loaded first and the widgets are then filled from it, so
        // keys absent from the stored settings show the defaults.
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.getOrganizationIdOrSlug());
        version.setText(nodeSettings.getVersion());
        // getResponseMapper throws NoSuchElementException when the stored format matches no entry
        // in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
