/*
 * Builds the Swing options tab for the replay-deletion node and moves values between its widgets
 * and a DeleteAReplayInstanceNodeSettings instance. The constructor lays out four rows, each a
 * label and an input. loadSettingsFrom reads stored settings into that instance and then copies
 * each value into a widget. saveSettingsTo goes the other way: it copies the widget contents back,
 * validates them, and only then writes. The dialog owns the settings instance and reuses it across
 * every open and save, so it holds the last values loaded or saved.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteareplayinstance;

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

class DeleteAReplayInstanceNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the stored settings. It is a separate instance from
     * the one the node model creates, so the two meet only through saved settings.
     */
    private final DeleteAReplayInstanceNodeSettings nodeSettings;

    private JTextField organizationIdOrSlug;

    private JTextField projectIdOrSlug;

    private JTextField replayId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteAReplayInstanceNodeDialog() {
        super();

        nodeSettings = new DeleteAReplayInstanceNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row follows one pattern on a single GridBagConstraints object. A label goes in column
     * 0, anchored east; an empty JLabel goes in column 1; the input goes in column 2 with weightx
     * 1 and horizontal fill, so only the inputs widen when the dialog is resized. Because c is
     * reused, each row must reset gridx, weightx, fill and anchor before adding its label.
     */
    private java.awt.Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final var c = new GridBagConstraints();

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
        var projectLabel = new LabelButton("Project Id or Slug:");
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
        var replayLabel = new LabelButton("Replay Id:");
        panel.add(replayLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        replayId = new JTextField(30);
        panel.add(replayId, c);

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
        // The combo box offers the same MAPPERS array the settings use, so a selected item always
        // carries an identifier that getResponseMapper can find again.
        resultFormat = new JComboBox<>(DeleteAReplayInstanceNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }


    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Text is copied exactly as typed, so a blank field becomes an empty string, which
        // validateSettings rejects.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.replayId(replayId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing. On a missing value the InvalidSettingsException stops
        // the save, so the stored settings stay untouched and the message reaches the user.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        replayId.setText(nodeSettings.replayId());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, and the
        // exception then leaves this method before the combo box is updated.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
