/*
 * Builds the single "Options" tab where the user enters an organization, a project and a file id,
 * and picks a result format from the settings class's mapper list. The dialog keeps its own
 * settings object as a go-between. On load, the framework's stored settings are read into that
 * object and then copied into the widgets. On save, the widget values are copied back, validated
 * and written out. The panel is built once, in the constructor, before either of those calls can
 * happen.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspecificprojectsdebuginformationfile;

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

class DeleteASpecificProjectsDebugInformationFileNodeDialog extends NodeDialogPane {

    /**
     * This instance belongs to the dialog alone; values reach the node model only through the
     * NodeSettings objects the framework passes to saveSettingsTo and loadSettingsFrom.
     */
    private final DeleteASpecificProjectsDebugInformationFileNodeSettings nodeSettings
        = new DeleteASpecificProjectsDebugInformationFileNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField id;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All widget fields are assigned inside createOptionsPanel, so they are non-null by the time
     * the framework calls loadSettingsFrom or saveSettingsTo.
     */
    DeleteASpecificProjectsDebugInformationFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out four rows in a three-column grid: a right-aligned label in column 0, an empty
     * spacer label in column 1, and the input in column 2. Only column 2 has weightx 1, so on
     * resize the inputs take all the extra width and the labels keep their natural size.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label that fills column 1, so every input starts in the same column whatever the
        // label widths.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Moves to the next row and restores the label-column constraints; GridBagConstraints is
        // reused, so any value not reset here would carry over from the input column.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.id = new JTextField(30);
        panel.add(id, c);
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
        // The combo box is filled from the MAPPERS array itself, so its items are the same
        // instances getResponseMapper returns and setSelectedItem in loadSettingsFrom can match
        // them.
        this.resultFormat = new JComboBox<ResponseMapper>(DeleteASpecificProjectsDebugInformationFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Empty hook run at the end of loadSettingsFrom; no widget currently depends on another's
     * state.
     */
    private void updateComponents() {
    }

    /**
     * Validates before writing, so a blank field throws InvalidSettingsException and nothing is
     * saved. getText returns "" for an empty field, which validateSettings rejects just as it
     * rejects null.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        this.nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        this.nodeSettings.id(id.getText());
        // The selected item is always one of the MAPPERS entries, so only its identifier string is
        // stored, not the mapper object.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Loading into the settings object first means a missing key falls back to its default; a
        // null value then just clears the text field, because setText(null) deletes the old text.
        this.nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
        this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
        this.id.setText(this.nodeSettings.id());
        // getResponseMapper throws if the stored format identifier matches none of MAPPERS, so a
        // stored format that no mapper carries makes the dialog fail to open.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }

}
