/*
 * Builds the options tab for the release-file upload node and moves values between its widgets and
 * a settings object. Each row pairs a label with an input. The name, dist and header rows add a
 * checkbox that turns their text field on or off, and clicking the label flips that checkbox too.
 * loadSettingsFrom fills the settings object from the stored node settings and then fills the
 * widgets from it. saveSettingsTo goes the other way and validates before it writes. Both
 * directions pass through the one nodeSettings instance the dialog holds.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewprojectreleasefile;

import com.bratavan.nodes.sentry.v0.FilePicker;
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

@SuppressWarnings("serial")
class UploadANewProjectReleaseFileNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used in both directions of transfer. Each save overwrites its fields from the
     * widgets, and each load refills it from the stored settings before the widgets read from it.
     */
    private final UploadANewProjectReleaseFileNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField version;

    private FilePicker file;

    private JTextField name;

    /**
     * Each of the three checkboxes decides whether its optional value is used. A disabled text
     * field keeps its contents, so unticking and then ticking the box again restores what was
     * typed.
     */
    private JCheckBox nameEnabled;

    private JTextField dist;

    private JCheckBox distEnabled;

    private JTextField header;

    private JCheckBox headerEnabled;

    /**
     * Lists the mappers from the settings class's MAPPERS. The selected mapper's identifier is
     * what gets saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    UploadANewProjectReleaseFileNodeDialog() {
        nodeSettings = new UploadANewProjectReleaseFileNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: a label, then a checkbox or an empty placeholder, then the
     * stretching input. The same GridBagConstraints object is reused for every add, so each row
     * resets gridx, weightx, fill and anchor. Leaving any of them out would carry the previous
     * row's value over; for example, the input's HORIZONTAL fill would stretch the next label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so that plain rows line up with the rows that
        // put a checkbox there.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight, so extra dialog width goes to the fields while the
        // labels keep their preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Advancing gridy after each row is what stacks the rows; gridx is reset to 0 at the start
        // of the next row.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton versionLabel = new LabelButton("Version:");
        panel.add(versionLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        version = new JTextField(30);
        panel.add(version, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fileLabel = new LabelButton("File:");
        panel.add(fileLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        panel.add(file, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton nameLabel = new LabelButton("Name:");
        panel.add(nameLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        nameEnabled = new JCheckBox();
        nameEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code. setSelected fires no ActionEvent, so
        // updateComponents must also be called here, or the field's enabled state would lag behind
        // the checkbox.
        nameLabel.addActionListener(e -> {
            nameEnabled.setSelected(!nameEnabled.isSelected());
            updateComponents();
        });
        panel.add(nameEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        name = new JTextField(30);
        panel.add(name, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton distLabel = new LabelButton("Dist:");
        panel.add(distLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        distEnabled = new JCheckBox();
        distEnabled.addActionListener(e -> updateComponents());
        distLabel.addActionListener(e -> {
            distEnabled.setSelected(!distEnabled.isSelected());
            updateComponents();
        });
        panel.add(distEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        dist = new JTextField(30);
        panel.add(dist, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton headerLabel = new LabelButton("Header:");
        panel.add(headerLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        headerEnabled = new JCheckBox();
        headerEnabled.addActionListener(e -> updateComponents());
        headerLabel.addActionListener(e -> {
            headerEnabled.setSelected(!headerEnabled.isSelected());
            updateComponents();
        });
        panel.add(headerEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        header = new JTextField(30);
        panel.add(header, c);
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
        // The combo box holds the mapper objects themselves, and the custom renderer decides the
        // text each one shows.
        resultFormat = new JComboBox<>(UploadANewProjectReleaseFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Mirrors each checkbox onto its text field's enabled state. This changes only appearance and
     * editability, not what gets saved.
     */
    private void updateComponents() {
        name.setEnabled(nameEnabled.isSelected());
        dist.setEnabled(distEnabled.isSelected());
        header.setEnabled(headerEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings, including the text of disabled fields, so the enabled
     * flags alone decide later whether those values are used. validateSettings runs before
     * anything is written, so when it throws InvalidSettingsException the stored settings are left
     * untouched.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.version(version.getText());
        nodeSettings.file(file.getFile());
        nodeSettings.name(name.getText());
        nodeSettings.nameEnabled(nameEnabled.isSelected());
        nodeSettings.dist(dist.getText());
        nodeSettings.distEnabled(distEnabled.isSelected());
        nodeSettings.header(header.getText());
        nodeSettings.headerEnabled(headerEnabled.isSelected());
        // The mapper's identifier is stored rather than the mapper object; loadSettingsFrom reads
        // it back as a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Refills nodeSettings from the stored settings, then copies each value into its widget.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        version.setText(nodeSettings.version());
        file.setFile(nodeSettings.file());
        name.setText(nodeSettings.name());
        nameEnabled.setSelected(nodeSettings.nameEnabled());
        dist.setText(nodeSettings.dist());
        distEnabled.setSelected(nodeSettings.distEnabled());
        header.setText(nodeSettings.header());
        headerEnabled.setSelected(nodeSettings.headerEnabled());
        // On a non-editable JComboBox, setSelectedItem selects only an entry equal to the given
        // mapper; if no entry matches, the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This call must come last because setSelected on the checkboxes fires no action listener.
        // Without it, the text fields would keep the enabled state they had before loading.
        updateComponents();
    }

}
