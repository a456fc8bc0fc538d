/*
 * Builds the Swing options tab where the user enters the organization, project, replay and segment
 * identifiers and picks a result format. The dialog keeps its own
 * FetchRecordingSegmentNodeSettings instance as the go-between for its widgets and the stored
 * settings. loadSettingsFrom first fills that instance from the stored settings and then copies
 * each value into its widget. saveSettingsTo copies the widgets back into it, validates it and
 * writes it out. All widgets are created once in the constructor, so both methods rely on
 * createOptionsPanel having run first.
 */
package com.bratavan.nodes.sentry.v0.operation.fetchrecordingsegment;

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

class FetchRecordingSegmentNodeDialog extends NodeDialogPane {

    /**
     * Reused across every load and save, so it carries the last loaded or saved values from one
     * call to the next.
     */
    private final FetchRecordingSegmentNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField replayId;
    private JSpinner segmentId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built here, before any load or save call, because both of those read and write
     * the widget fields it assigns.
     */
    FetchRecordingSegmentNodeDialog() {
        this.nodeSettings = new FetchRecordingSegmentNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out five rows on a three-column grid: a right-aligned label in column 0, an empty
     * JLabel in column 1 and the input widget in column 2. Only column 2 gets weightx 1 and
     * horizontal fill, so when the dialog is widened all extra space goes to the inputs while the
     * labels keep their preferred size.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Each row resets gridx to 0 and sets weight, fill and anchor back to label values,
        // because the single constraints object is reused and would otherwise carry the previous
        // row's input settings.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var replayIdLabel = new LabelButton("Replay Id:");
        panel.add(replayIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        replayId = new JTextField(30);
        panel.add(replayId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final var segmentIdLabel = new LabelButton("Segment Id:");
        panel.add(segmentIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Null minimum and maximum leave the SpinnerNumberModel unbounded, so any int is accepted.
        // An Integer default with an Integer step keeps the spinner value an Integer, which
        // saveSettingsTo casts.
        segmentId = new JSpinner(new SpinnerNumberModel(FetchRecordingSegmentNodeSettings.SEGMENT_ID_DEFAULT_VALUE,
            FetchRecordingSegmentNodeSettings.SEGMENT_ID_MINIMUM_VALUE,
            FetchRecordingSegmentNodeSettings.SEGMENT_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(segmentId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0d;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The combo offers the same MAPPERS array that getResponseMapper searches, so every
        // selectable item maps back to a known identifier.
        resultFormat = new JComboBox<>(FetchRecordingSegmentNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Called after every load; its body is empty, so loading does nothing beyond copying values
     * into the widgets.
     */
    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty text field yields an empty string here, which validateSettings rejects, so
        // saving stops with InvalidSettingsException before anything is written.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.replayId(replayId.getText());
        nodeSettings.segmentId((Integer)segmentId.getValue());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before the write so that incomplete settings never reach the
        // NodeSettingsWO.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Missing keys fall back to defaults inside nodeSettings, and the widgets are then filled
        // only from nodeSettings.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        replayId.setText(nodeSettings.replayId());
        segmentId.setValue(nodeSettings.segmentId());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry of MAPPERS, which ends the load at this step.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
