/*
 * Builds the single Options tab where the user enters the organization and project path values,
 * the optional cursor and status query values, and the result format. The cursor and status rows
 * each have a checkbox that decides whether the value is used. Settings move through a private
 * settings object. loadSettingsFrom reads stored settings into it and then into the widgets, and
 * saveSettingsTo copies the widget state back, validates it and writes it out. A click on an
 * optional row's checkbox or on its label sets whether the text field next to it is editable, and
 * updateComponents keeps the two in step.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsclientkeys;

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

/**
 * <code>NodeDialog</code> for the "ListAProjectsClientKeys" Node.
 * List client keys bound to a project.
 *
 * This node dialog derives from {@link NodeDialogPane} and lets the user
 * configure the node. The dialog components are used to load and save the
 * settings to the node settings.
 *
 **/
class ListAProjectsClientKeysNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings, reused for every load and save, so it holds whatever was last
     * read from the widgets or from stored settings.
     */
    private final ListAProjectsClientKeysNodeSettings nodeSettings = new ListAProjectsClientKeysNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    /**
     * Its text is saved even when cursorEnabled is cleared; the model sends the value only when
     * that flag is set.
     */
    private JTextField cursor;

    private JCheckBox cursorEnabled;

    private JTextField status;

    private JCheckBox statusEnabled;

    /**
     * Lists the entries of MAPPERS; the selection is stored by the mapper's identifier, not as the
     * object itself.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configure.
     */
    ListAProjectsClientKeysNodeDialog() {
        addTab("Options", this.createOptionsPanel());
    }

    /**
     * Factory method for the options panel.
     */
    private Component createOptionsPanel() {
        // Three-column grid: a label anchored right, then a checkbox or an empty placeholder, then
        // the input, which weightx 1.0 stretches over all spare width.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column so that this row's text field lines up with
        // the fields of the optional rows below.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.organizationIdOrSlug = new JTextField(30);
        panel.add(this.organizationIdOrSlug, c);

        // Each row first resets the constraints left over from the previous row's stretched field;
        // otherwise the next label would also grow and fill horizontally.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.projectIdOrSlug = new JTextField(30);
        panel.add(this.projectIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.cursorEnabled = new JCheckBox();
        // Ticking or clearing the checkbox directly enables or disables the cursor field at once.
        this.cursorEnabled.addActionListener(e -> this.updateComponents());
        // A click on the label flips the checkbox by hand; setSelected fires no action event, so
        // updateComponents must be called here as well.
        cursorLabel.addActionListener(e -> {
            this.cursorEnabled.setSelected(!this.cursorEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.cursorEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.cursor = new JTextField(30);
        panel.add(this.cursor, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton statusLabel = new LabelButton("Status:");
        panel.add(statusLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.statusEnabled = new JCheckBox();
        this.statusEnabled.addActionListener(e -> this.updateComponents());
        statusLabel.addActionListener(e -> {
            this.statusEnabled.setSelected(!this.statusEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.statusEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.status = new JTextField(30);
        panel.add(this.status, c);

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
        // Built over the shared MAPPERS array, so the instance returned by getResponseMapper is
        // one of these list entries and setSelectedItem can select it.
        this.resultFormat = new JComboBox<ResponseMapper>(ListAProjectsClientKeysNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enables each optional text field only while its checkbox is ticked; a disabled field keeps
     * its text.
     */
    private void updateComponents() {
        this.cursor.setEnabled(this.cursorEnabled.isSelected());
        this.status.setEnabled(this.statusEnabled.isSelected());
    }

    /**{@inheritDoc}*/
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty field yields an empty string, not null, so a blank organization or project
        // still reaches validateSettings and is rejected there.
        this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        this.nodeSettings.projectIdOrSlug(this.projectIdOrSlug.getText());
        this.nodeSettings.cursor(this.cursor.getText());
        this.nodeSettings.cursorEnabled(this.cursorEnabled.isSelected());
        this.nodeSettings.status(this.status.getText());
        this.nodeSettings.statusEnabled(this.statusEnabled.isSelected());
        // Stores the identifier of the chosen mapper; the model later looks the mapper up again by
        // this string.
        this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException for a missing
        // organization, project or result format stops the save.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**{@inheritDoc}*/
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the settings defaults, so a new node loads null text values
        // and false for both checkboxes.
        this.nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
        this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
        this.cursor.setText(this.nodeSettings.cursor());
        this.cursorEnabled.setSelected(this.nodeSettings.cursorEnabled());
        this.status.setText(this.nodeSettings.status());
        this.statusEnabled.setSelected(this.nodeSettings.statusEnabled());
        // If no mapper has the stored identifier, getResponseMapper throws NoSuchElementException
        // here.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // Runs last because setSelected on the checkboxes above fires no action event; without
        // this call the fields' enabled state would not match the loaded flags.
        this.updateComponents();
    }
}
