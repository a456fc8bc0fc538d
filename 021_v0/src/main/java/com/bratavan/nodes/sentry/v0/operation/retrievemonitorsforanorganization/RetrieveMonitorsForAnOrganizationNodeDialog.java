/*
 * Builds the single Options tab through which a user edits the monitor-listing request: an
 * organization identifier, optional project, environment and owner filters each gated by a
 * checkbox, and a result format. Loading copies stored settings into a private settings holder and
 * then into the widgets, while saving goes the other way and validates before writing. The
 * checkboxes, their label buttons and updateComponents share one rule: a filter input is editable
 * only while its checkbox is ticked.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievemonitorsforanorganization;

import com.bratavan.nodes.sentry.v0.ArrayInput;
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

class RetrieveMonitorsForAnOrganizationNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused for every load and save; it is separate from the model's own instance,
     * so values reach the model only through the saved settings object.
     */
    private final RetrieveMonitorsForAnOrganizationNodeSettings nodeSettings =
            new RetrieveMonitorsForAnOrganizationNodeSettings();

    private JTextField organizationIdOrSlug;
    /**
     * Project and environment take several values each, and the model sends one query parameter
     * per value.
     */
    private ArrayInput project;
    private JCheckBox projectEnabled;
    private ArrayInput environment;
    private JCheckBox environmentEnabled;
    private JTextField owner;
    private JCheckBox ownerEnabled;
    /**
     * Items are the mapper objects themselves, so the selection is converted to and from its
     * identifier on save and load.
     */
    private JComboBox<ResponseMapper> resultFormat;

    RetrieveMonitorsForAnOrganizationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per setting on a three-column grid of label, optional checkbox and input.
     * The same constraints object is changed row by row, so each row first resets gridx, weightx,
     * fill and anchor before adding its cells.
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
        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder keeps the organization field in the third column, aligned with the
        // inputs of rows that have a checkbox.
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
        LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectEnabled = new JCheckBox();
        // Ticking the box enables or disables the project input straight away.
        projectEnabled.addActionListener(e -> {
            updateComponents();
        });
        // Clicking the label toggles the checkbox as well; setSelected fires no action event on
        // the checkbox, so updateComponents has to be called here too.
        projectLabel.addActionListener(e -> {
            projectEnabled.setSelected(!projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(projectEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        project = new ArrayInput();
        panel.add(project, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton environmentLabel = new LabelButton("Environment:");
        panel.add(environmentLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        environmentEnabled = new JCheckBox();
        environmentEnabled.addActionListener(e -> {
            updateComponents();
        });
        environmentLabel.addActionListener(e -> {
            environmentEnabled.setSelected(!environmentEnabled.isSelected());
            updateComponents();
        });
        panel.add(environmentEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        environment = new ArrayInput();
        panel.add(environment, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton ownerLabel = new LabelButton("Owner:");
        panel.add(ownerLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        ownerEnabled = new JCheckBox();
        ownerEnabled.addActionListener(e -> {
            updateComponents();
        });
        ownerLabel.addActionListener(e -> {
            ownerEnabled.setSelected(!ownerEnabled.isSelected());
            updateComponents();
        });
        panel.add(ownerEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        owner = new JTextField(30);
        panel.add(owner, c);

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
        // A combo box built from an array selects its first entry until loadSettingsFrom picks the
        // stored one.
        resultFormat = new JComboBox<>(RetrieveMonitorsForAnOrganizationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only toggles editability; values typed into a disabled input stay, are still saved, and are
     * ignored by the model while the flag is off.
     */
    private void updateComponents() {
        project.setEnabled(projectEnabled.isSelected());
        environment.setEnabled(environmentEnabled.isSelected());
        owner.setEnabled(ownerEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.project(project.getValues());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.environment(environment.getValues());
        nodeSettings.environmentEnabled(environmentEnabled.isSelected());
        nodeSettings.owner(owner.getText());
        nodeSettings.ownerEnabled(ownerEnabled.isSelected());
        // Stores the identifier rather than the mapper; getResponseMapper in the settings class
        // turns it back into a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        project.setValues(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        environment.setValues(nodeSettings.environment());
        environmentEnabled.setSelected(nodeSettings.environmentEnabled());
        owner.setText(nodeSettings.owner());
        ownerEnabled.setSelected(nodeSettings.ownerEnabled());
        // getResponseMapper throws if the stored identifier matches none of MAPPERS, so an unknown
        // format stops loading here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Without this the inputs would keep the enabled state they had before the load.
        updateComponents();
    }
}
