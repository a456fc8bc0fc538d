/*
 * Builds a one-tab Swing dialog with three labelled inputs (organization id or slug, version,
 * result format) and moves values between those components and a private settings object. Saving
 * copies the component values into the settings, validates them and then writes them out. Loading
 * reads the settings first and then pushes the values into the components.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleasefiles;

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

class ListAnOrganizationsReleaseFilesNodeDialog extends NodeDialogPane {

    /**
     * Serves as a staging buffer between the Swing components and the NodeSettings objects passed
     * to the save and load methods.
     */
    private final ListAnOrganizationsReleaseFilesNodeSettings nodeSettings = new ListAnOrganizationsReleaseFilesNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField version;

    /**
     * The combo box holds the mapper objects themselves, but only their identifier is stored in
     * the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsReleaseFilesNodeDialog() {
        // The panel is built in the constructor so the fields exist before loadSettingsFrom fills
        // them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each row has three cells: a right-aligned label at x=0, an empty spacer at x=1, and the
        // input at x=2. Because one constraints object is reused, every row must reset gridx,
        // weightx, fill and anchor before adding.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the input column gets weight 1, so extra width goes to the fields and not to the
        // labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Moves to the next row and restores the label constraints.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var versionLabel = new LabelButton("Version:");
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

        var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The combo box entries come straight from the settings class's MAPPERS array and are
        // drawn by ResponseMapper.ListCellRenderer.
        resultFormat = new JComboBox<>(ListAnOrganizationsReleaseFilesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }


    private void updateComponents() {
        // Nothing to do here
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied into the settings before validation. If validation throws, nothing is
        // written to the settings object, and the dialog's save fails with that error.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.version(version.getText());
        // The selected item is cast back to ResponseMapper, since the combo box only holds MAPPERS
        // entries.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        version.setText(nodeSettings.version());
        // getResponseMapper returns an element of the same MAPPERS array that fills the combo box,
        // so setSelectedItem can match it.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
