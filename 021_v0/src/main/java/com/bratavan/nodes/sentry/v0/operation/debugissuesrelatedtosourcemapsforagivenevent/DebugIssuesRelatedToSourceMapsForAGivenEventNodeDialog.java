/*
 * Provides the node's Options tab, where the user enters the organization, project and event path
 * values, two integer indexes and the result format. The dialog keeps its own settings object as a
 * staging area. loadSettingsFrom reads stored NodeSettings into it and copies each value into a
 * widget. saveSettingsTo copies the widgets back, validates them and writes NodeSettings. The
 * widgets are created once in the constructor, so both methods rely on createOptionsPanel having
 * already run.
 */
package com.bratavan.nodes.sentry.v0.operation.debugissuesrelatedtosourcemapsforagivenevent;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class DebugIssuesRelatedToSourceMapsForAGivenEventNodeDialog extends NodeDialogPane {

    /**
     * This instance is separate from the model's, and its values reach the model only through the
     * NodeSettings written by saveSettingsTo.
     */
    private final DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField eventId;

    private JSpinner frameIdx;

    private JSpinner exceptionIdx;

    private JComboBox<ResponseMapper> resultFormat;

    DebugIssuesRelatedToSourceMapsForAGivenEventNodeDialog() {
        nodeSettings = new DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every component, and GridBagLayout copies the
        // constraints at each add. That is why each row below resets gridx, weightx, fill and
        // anchor before placing its components.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row follows the same pattern: an east-anchored label in column 0, an empty spacer
        // label in column 1, and the editor in column 2. Only the editor gets weightx 1 and
        // horizontal fill, so extra width goes to the inputs.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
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
        LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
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
        LabelButton eventIdLabel = new LabelButton("Event Id:");
        panel.add(eventIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        eventId = new JTextField(30);
        panel.add(eventId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton frameIdxLabel = new LabelButton("Frame Idx:");
        panel.add(frameIdxLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A SpinnerNumberModel with null minimum and maximum leaves the spinner unbounded. It
        // starts at the default 0, steps by 1, and holds Integer values.
        frameIdx = new JSpinner(
                new SpinnerNumberModel(
                        DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.FRAME_IDX_DEFAULT_VALUE,
                        DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.FRAME_IDX_MINIMUM_VALUE,
                        DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.FRAME_IDX_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(frameIdx, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton exceptionIdxLabel = new LabelButton("Exception Idx:");
        panel.add(exceptionIdxLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        exceptionIdx =
                new JSpinner(
                        new SpinnerNumberModel(
                                DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.EXCEPTION_IDX_DEFAULT_VALUE,
                                DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.EXCEPTION_IDX_MINIMUM_VALUE,
                                DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.EXCEPTION_IDX_MAXIMUM_VALUE,
                                Integer.valueOf(1)));
        panel.add(exceptionIdx, c);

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
        // The combo box lists the shared MAPPERS instances themselves, which lets loadSettingsFrom
        // select an entry by passing the mapper object.
        resultFormat = new JComboBox<>(
                DebugIssuesRelatedToSourceMapsForAGivenEventNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.eventId(eventId.getText());
        // The cast holds because the spinner model was built from Integer values.
        nodeSettings.frameIdx(((Integer) frameIdx.getValue()).intValue());
        nodeSettings.exceptionIdx(((Integer) exceptionIdx.getValue()).intValue());
        // Only the mapper's identifier is stored, and the settings resolve it back to a mapper on
        // demand.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Keys missing from the stored settings fall back to the settings' defaults before the
        // widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        // The text settings default to null, and setting null text leaves the field empty.
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        eventId.setText(nodeSettings.eventId());
        frameIdx.setValue(nodeSettings.frameIdx());
        exceptionIdx.setValue(nodeSettings.exceptionIdx());
        // getResponseMapper returns one of the MAPPERS objects the combo box already holds, so the
        // matching entry becomes selected. A stored identifier that matches no mapper throws
        // NoSuchElementException here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
