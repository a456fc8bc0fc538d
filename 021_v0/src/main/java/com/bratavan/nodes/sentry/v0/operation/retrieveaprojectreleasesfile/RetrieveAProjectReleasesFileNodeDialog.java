/*
 * Builds the Swing options tab for the release-file request node and moves values between its
 * widgets and a RetrieveAProjectReleasesFileNodeSettings instance. loadSettingsFrom fills the
 * settings from the stored NodeSettings and then copies each value into a widget. saveSettingsTo
 * goes the other way and validates before it writes. The download row pairs an enable checkbox
 * with the value checkbox, and updateComponents keeps the value checkbox enabled only while the
 * enable box is ticked.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectreleasesfile;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RetrieveAProjectReleasesFileNodeDialog extends NodeDialogPane {

    /**
     * Working copy that sits between NodeSettings and the widgets; the model keeps its own
     * separate instance, so the two meet only through the saved settings.
     */
    private final RetrieveAProjectReleasesFileNodeSettings nodeSettings = new RetrieveAProjectReleasesFileNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField version;
    private JTextField fileId;
    private JCheckBox download;
    private JCheckBox downloadEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveAProjectReleasesFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per setting in three grid columns: an east-anchored label, a narrow middle
     * cell, and a field stretched by weightx 1. The middle cell is an empty label except on the
     * download row, where it holds the enable checkbox, so every row keeps the same column count.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label; without the reset the previous field's stretch would
        // carry over to the next label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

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

        final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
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

        final LabelButton fileIdLabel = new LabelButton("File Id:");
        panel.add(fileIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton downloadLabel = new LabelButton("Download:");
        panel.add(downloadLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Both ways of toggling the enable box, ticking it directly or clicking its label, must
        // call updateComponents, otherwise the value checkbox would keep its old enabled state.
        downloadEnabled = new JCheckBox();
        downloadEnabled.addActionListener(e -> updateComponents());
        downloadLabel.addActionListener(e -> {
            downloadEnabled.setSelected(!downloadEnabled.isSelected());
            updateComponents();
        });
        panel.add(downloadEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Value sent as the download query parameter; it reaches the request only when
        // downloadEnabled is ticked.
        download = new JCheckBox("true");
        panel.add(download, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Lists the mappers in MAPPERS order, so the first entry is the table mapper that new
        // settings default to.
        resultFormat = new JComboBox<>(RetrieveAProjectReleasesFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Greys out the download value while its enable box is off; the value keeps its selection and
     * is still saved.
     */
    private void updateComponents() {
        download.setEnabled(downloadEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.version(version.getText());
        nodeSettings.fileId(fileId.getText());
        nodeSettings.download(download.isSelected());
        nodeSettings.downloadEnabled(downloadEnabled.isSelected());
        // The combo box is built only from MAPPERS, so its selected item is a ResponseMapper, and
        // only its identifier is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings(); // extra validation
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        version.setText(nodeSettings.version());
        fileId.setText(nodeSettings.fileId());
        download.setSelected(nodeSettings.download());
        downloadEnabled.setSelected(nodeSettings.downloadEnabled());
        // The mapper is looked up by its stored identifier; if no mapper in MAPPERS has that
        // identifier, the lookup throws NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
