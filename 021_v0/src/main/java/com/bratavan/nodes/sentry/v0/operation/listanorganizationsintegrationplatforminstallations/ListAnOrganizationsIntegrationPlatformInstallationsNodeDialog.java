/*
 * Builds the KNIME configuration dialog for the organization installations listing node. It has
 * one tab with a text field for the organization ID or slug and a combo box that chooses how the
 * response becomes a table. The dialog keeps its own settings object, separate from the node
 * model's. loadSettingsFrom copies stored values into that object and then into the widgets, and
 * saveSettingsTo goes the other way, validating before it writes. Both directions go through the
 * settings class's keys, so the dialog and the model read and write the same entries.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsintegrationplatforminstallations;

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

class ListAnOrganizationsIntegrationPlatformInstallationsNodeDialog
        extends NodeDialogPane {

    /**
     * Working copy used only to move values between the widgets and NodeSettings; the model reads
     * the same keys into its own instance through loadValidatedSettingsFrom.
     */
    private final ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings nodeSettings = new ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings();

    private JTextField organizationIdOrSlug;

    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsIntegrationPlatformInstallationsNodeDialog() {
        addTab("Options",
                createOptionsPanel());
    }

    /**
     * Lays rows out on a three-column grid: a right-aligned label, an empty spacer label, then the
     * input, which takes all extra width through weightx 1 and horizontal fill. Each row block
     * resets gridx, weightx, fill and anchor because the one GridBagConstraints object is reused
     * for every add call.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory
                .createEmptyBorder(10,
                        10,
                        10,
                        10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,
                2,
                2,
                2);

        c.gridy = 0;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton organizationLabel = new LabelButton(
                    "Organization Id or Slug:");
            panel.add(organizationLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            organizationIdOrSlug = new JTextField(30);
            panel.add(organizationIdOrSlug, c);
        }

        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton resultFormatLabel = new LabelButton(
                    "Result Format:");
            panel.add(resultFormatLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Holds the same ResponseMapper instances as MAPPERS, so setSelectedItem in
            // loadSettingsFrom finds the object that getResponseMapper returns; before any load,
            // the first entry is selected.
            resultFormat = new JComboBox<>(
                    ListAnOrganizationsIntegrationPlatformInstallationsNodeSettings.MAPPERS);
            resultFormat
                    .setRenderer(
                            new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy++;

        return panel;

    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        // organizationIdOrSlug
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        // resultFormat
        nodeSettings.resultFormat(((ResponseMapper) resultFormat
                .getSelectedItem()).identifier());
        // Validating here rejects an empty organization field or result format before anything is
        // written, so settings with those gaps are never saved from the dialog.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        // organizationIdOrSlug
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        // resultFormat
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
