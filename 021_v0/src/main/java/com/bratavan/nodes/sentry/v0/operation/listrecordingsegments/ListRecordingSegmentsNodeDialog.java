/*
 * Builds the Swing options tab for a node that lists the recording segments of a replay, and moves
 * values between its widgets and a ListRecordingSegmentsNodeSettings instance. Each row on one
 * GridBagLayout has a label, then a checkbox or placeholder, then the input. loadSettingsFrom
 * fills the settings object, copies its values into the widgets, then syncs which inputs are
 * enabled. saveSettingsTo goes the other way and validates before writing, throwing on invalid
 * input. Clicking a label or its checkbox toggles whether the paired input is editable.
 */
package com.bratavan.nodes.sentry.v0.operation.listrecordingsegments;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ListRecordingSegmentsNodeDialog extends NodeDialogPane {

    /**
     * Staging object used in both directions between the widgets and the NodeSettings; the dialog
     * keeps no other copy of the values.
     */
    private final ListRecordingSegmentsNodeSettings nodeSettings = new ListRecordingSegmentsNodeSettings();

    /**
     * Widgets are created in createOptionsPanel, which the constructor calls, so they exist before
     * any load or save.
     */
    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField replayId;
    private JTextField cursor;
    private JCheckBox cursorEnabled;
    private JSpinner perPage;
    private JCheckBox perPageEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListRecordingSegmentsNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row resets gridx to 0 and advances gridy. The label column has zero weight and anchors
     * east. The middle column holds a checkbox or an empty JLabel placeholder so all rows keep
     * three columns. The input column takes all extra width through weightx 1.0 and horizontal
     * fill.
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
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Placeholder in the checkbox column for a required field, which has no enabling flag.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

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
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton replayIdLabel = new LabelButton("Replay Id:");
        panel.add(replayIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        replayId = new JTextField(30);
        panel.add(replayId, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        cursorEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code. setSelected fires no ActionEvent, so
        // updateComponents has to be called here explicitly.
        cursorLabel.addActionListener(e -> {
            cursorEnabled.setSelected(!cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(cursorEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        cursor = new JTextField(30);
        panel.add(cursor, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton perPageLabel = new LabelButton("Per Page:");
        panel.add(perPageLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        perPageEnabled = new JCheckBox();
        perPageEnabled.addActionListener(e -> updateComponents());
        perPageLabel.addActionListener(e -> {
            perPageEnabled.setSelected(!perPageEnabled.isSelected());
            updateComponents();
        });
        panel.add(perPageEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner starts at the settings default and steps by 1. A null minimum or maximum
        // leaves that side of the SpinnerNumberModel unbounded.
        perPage = new JSpinner(new SpinnerNumberModel(
            ListRecordingSegmentsNodeSettings.PER_PAGE_DEFAULT_VALUE,
            ListRecordingSegmentsNodeSettings.PER_PAGE_MINIMUM_VALUE,
            ListRecordingSegmentsNodeSettings.PER_PAGE_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(perPage, c);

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
        // The combo box holds the mapper objects in MAPPERS order, and the renderer decides how
        // each one is shown.
        resultFormat = new JComboBox<>(ListRecordingSegmentsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enables each optional input only while its checkbox is selected. The text or number in a
     * disabled input is still kept and saved.
     */
    private void updateComponents() {
        cursor.setEnabled(cursorEnabled.isSelected());
        perPage.setEnabled(perPageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.replayId(replayId.getText());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        nodeSettings.perPage(((Integer) perPage.getValue()).intValue());
        nodeSettings.perPageEnabled(perPageEnabled.isSelected());
        // Only the identifier of the selected mapper is stored, not the object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Loads into nodeSettings first so that defaults fill any missing keys before the widgets
        // are set.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        replayId.setText(nodeSettings.replayId());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        perPage.setValue(nodeSettings.perPage());
        perPageEnabled.setSelected(nodeSettings.perPageEnabled());
        // Selects the mapper that matches the stored identifier. If none matches,
        // getResponseMapper throws an unchecked exception out of this method.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed after loading because setSelected above does not notify the checkbox listeners.
        updateComponents();
    }
}
