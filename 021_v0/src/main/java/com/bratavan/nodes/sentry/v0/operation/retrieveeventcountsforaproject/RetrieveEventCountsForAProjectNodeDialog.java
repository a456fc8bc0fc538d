/*
 * Provides the Swing options tab where a user sets the organization and project identifiers, four
 * optional query parameters and a result format for the event-count request. Each optional
 * parameter has a checkbox, and clicking its label toggles that checkbox too; updateComponents
 * then enables or disables the matching input. The dialog keeps its own settings object as a
 * buffer. On save, widget values go into that object, which is validated and then written out. On
 * load, stored settings are read into it, copied back into the widgets, and the enabled state is
 * refreshed.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforaproject;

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
 * <code>NodeDialog</code> for the "RetrieveEventCountsForAProject" Node.
 */
class RetrieveEventCountsForAProjectNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the KNIME settings; it is filled from the widgets on save and
     * read into them on load, so it never holds live widget state between those calls.
     */
    private final RetrieveEventCountsForAProjectNodeSettings nodeSettings;

    /**
     * Required path value; its only check is at save time, where validateSettings rejects null or
     * empty text.
     */
    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JComboBox<String> stat;

    /**
     * Controls whether the stat query parameter is sent; it also drives the enabled state of the
     * stat combo box through updateComponents.
     */
    private JCheckBox statEnabled;

    private JTextField since;

    private JCheckBox sinceEnabled;

    private JTextField until;

    private JCheckBox untilEnabled;

    private JComboBox<String> resolution;

    private JCheckBox resolutionEnabled;

    /**
     * Lists the response mappers from the settings class; its items are ResponseMapper objects
     * rather than strings, so saving stores each one's identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when
     * double clicking on a node in KNIME Analytics Platform.
     */
    RetrieveEventCountsForAProjectNodeDialog() {
        // The settings object must exist before any save or load call, so it is created before the
        // tab is built.
        nodeSettings = new RetrieveEventCountsForAProjectNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid with one row per setting: a right-aligned label, a checkbox or an
     * empty placeholder, and an input that stretches. Each row resets gridx, weightx, fill and
     * anchor because a single GridBagConstraints object is reused for every cell, and a leftover
     * value from the previous input would otherwise widen or stretch the label column.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        // The required rows have no checkbox, so an empty label fills the middle column to keep
        // the inputs of all rows lined up.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        
        c.gridx++;
        // Only the input column gets horizontal weight, so extra dialog width goes to the text
        // fields and combo boxes, not to the labels.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);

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
        LabelButton statLabel = new LabelButton("Stat:");
        panel.add(statLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statEnabled = new JCheckBox();
        // setSelected on a checkbox does not fire an action event, so both the checkbox listener
        // and the label listener call updateComponents themselves.
        statEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox and then refreshes, so a label click works the
        // same as a click on the box.
        statLabel.addActionListener(e -> {
            statEnabled.setSelected(!statEnabled.isSelected());
            updateComponents();
        });
        panel.add(statEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from the shared array in the settings class, so the stored stat value
        // matches one of these entries unless it was edited elsewhere.
        stat = new JComboBox<String>(RetrieveEventCountsForAProjectNodeSettings.STAT_VALUES);
        panel.add(stat, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sinceLabel = new LabelButton("Since:");
        panel.add(sinceLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sinceEnabled = new JCheckBox();
        sinceEnabled.addActionListener(e -> updateComponents());
        sinceLabel.addActionListener(e -> {
            sinceEnabled.setSelected(!sinceEnabled.isSelected());
            updateComponents();
        });
        panel.add(sinceEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        since = new JTextField(30);
        panel.add(since, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton untilLabel = new LabelButton("Until:");
        panel.add(untilLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        untilEnabled = new JCheckBox();
        untilEnabled.addActionListener(e -> updateComponents());
        untilLabel.addActionListener(e -> {
            untilEnabled.setSelected(!untilEnabled.isSelected());
            updateComponents();
        });
        panel.add(untilEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        until = new JTextField(30);
        panel.add(until, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resolutionLabel = new LabelButton("Resolution:");
        panel.add(resolutionLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        resolutionEnabled = new JCheckBox();
        resolutionEnabled.addActionListener(e -> updateComponents());
        resolutionLabel.addActionListener(e -> {
            resolutionEnabled.setSelected(!resolutionEnabled.isSelected());
            updateComponents();
        });
        panel.add(resolutionEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resolution = new JComboBox<String>(RetrieveEventCountsForAProjectNodeSettings.RESOLUTION_VALUES);
        panel.add(resolution, c);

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
        resultFormat = new JComboBox<ResponseMapper>(RetrieveEventCountsForAProjectNodeSettings.MAPPERS);
        // The custom renderer controls how each mapper is shown, since the items are objects
        // rather than display strings.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }
    
    /**
     * Disabled inputs keep their values. They are only greyed out, and saveSettingsTo still stores
     * their contents together with the false flag.
     */
    private void updateComponents() {
        stat.setEnabled(statEnabled.isSelected());
        since.setEnabled(sinceEnabled.isSelected());
        until.setEnabled(untilEnabled.isSelected());
        resolution.setEnabled(resolutionEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are copied in field order before validation, so a failed check throws
        // InvalidSettingsException and nothing reaches the settings target.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.stat((String)stat.getSelectedItem());
        nodeSettings.statEnabled(statEnabled.isSelected());
        nodeSettings.since(since.getText());
        nodeSettings.sinceEnabled(sinceEnabled.isSelected());
        nodeSettings.until(until.getText());
        nodeSettings.untilEnabled(untilEnabled.isSelected());
        nodeSettings.resolution((String)resolution.getSelectedItem());
        nodeSettings.resolutionEnabled(resolutionEnabled.isSelected());
        // Only the selected mapper's identifier is stored; getResponseMapper resolves it back to a
        // mapper by matching that identifier.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs on the freshly copied values, so the user cannot close the dialog with
        // an empty organization, project or result format.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Reading first into the buffer applies the stored defaults for missing keys, for example
        // null text and unchecked boxes, before the widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        stat.setSelectedItem(nodeSettings.stat());
        statEnabled.setSelected(nodeSettings.statEnabled());
        since.setText(nodeSettings.since());
        sinceEnabled.setSelected(nodeSettings.sinceEnabled());
        until.setText(nodeSettings.until());
        untilEnabled.setSelected(nodeSettings.untilEnabled());
        resolution.setSelectedItem(nodeSettings.resolution());
        resolutionEnabled.setSelected(nodeSettings.resolutionEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setting the checkbox states programmatically above fires no action
        // listeners, so the inputs would otherwise keep their previous enabled state.
        updateComponents();
    }
}
