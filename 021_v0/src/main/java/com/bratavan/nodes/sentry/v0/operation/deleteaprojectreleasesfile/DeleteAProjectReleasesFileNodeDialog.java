/*
 * Provides the settings dialog for a node that deletes one file of a project release: four text
 * fields for the path values and a combo box for the result format. The constructor builds the
 * form once, so every widget exists before the framework calls loadSettingsFrom or saveSettingsTo.
 * Loading goes from the settings store to a private settings object and then to the widgets.
 * Saving goes the other way and validates before writing, so an empty required field blocks the
 * save with the settings object's message.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaprojectreleasesfile;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
 * Node Dialog of "Delete a Project Release's File".
 */
class DeleteAProjectReleasesFileNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only to move values between the widgets and the settings store. It is the
     * same class the model uses, so key names and validation rules match on both sides.
     */
    private final DeleteAProjectReleasesFileNodeSettings nodeSettings =
            new DeleteAProjectReleasesFileNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField version;
    private JTextField fileId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    DeleteAProjectReleasesFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out five rows in a three-column grid: a right-aligned label in column 0, an empty
     * spacer label in column 1, and the input in column 2. Only the input column gets weightx 1
     * and horizontal fill, so extra dialog width goes to the inputs alone.
     */
    private Component createOptionsPanel() {
        final JPanel panel =
                new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;

        // Each row resets weightx and fill because the previous row's input left them at 1 and
        // HORIZONTAL; without this the label would stretch.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final JComponent organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, constraints);

        // Move to the next row and back to the label column; the same pattern repeats for every
        // row.
        constraints.gridy++;
        constraints.gridx = 0;

        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final JComponent projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, constraints);

        constraints.gridy++;
        constraints.gridx = 0;

        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final JComponent versionLabel = new LabelButton("Version:");
        panel.add(versionLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        version = new JTextField(30);
        panel.add(version, constraints);

        constraints.gridy++;
        constraints.gridx = 0;

        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final JComponent fileIdLabel = new LabelButton("File Id:");
        panel.add(fileIdLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the very ResponseMapper instances from MAPPERS, and a model built
        // from an array selects its first entry, so a selection exists even before any settings
        // are loaded.
        resultFormat = new JComboBox<>(DeleteAProjectReleasesFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.version(version.getText());
        nodeSettings.fileId(fileId.getText());
        // The selected item is cast back to ResponseMapper and stored by its identifier string.
        // Validation runs before anything is written, so an InvalidSettingsException here leaves
        // the store untouched.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        version.setText(nodeSettings.version());
        fileId.setText(nodeSettings.fileId());
        // getResponseMapper returns an element of MAPPERS, the same objects the combo box holds,
        // so the selection matches. A stored identifier with no matching mapper makes that lookup
        // throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
