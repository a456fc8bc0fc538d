/*
 * Builds the settings dialog for the skip-to-previous request, with one options tab holding an
 * optional device id and a result-format choice. Values move between the Swing controls and a
 * private settings object, which does the serializing. Loading fills the controls from stored
 * settings and then syncs the text field's enabled state. Saving copies the controls back,
 * validates, and writes.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktoprevioustrack;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

class SkipUsersPlaybackToPreviousTrackNodeDialog extends NodeDialogPane {

    /**
     * Bridge between the widgets and the framework's settings. It is refilled on every load and
     * save, so it carries no dialog state of its own between those calls.
     */
    private final SkipUsersPlaybackToPreviousTrackNodeSettings nodeSettings = new SkipUsersPlaybackToPreviousTrackNodeSettings();

    private JTextField deviceId;

    /**
     * Decides whether the device id is sent, and through updateComponents whether the text field
     * can be edited.
     */
    private JCheckBox deviceIdEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    SkipUsersPlaybackToPreviousTrackNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a two-row grid: column 0 holds right-aligned labels, column 1 holds the checkbox or
     * a placeholder, and column 2 holds the input that stretches. The one constraints object is
     * reused, so each row resets gridx, weightx, fill and anchor before adding.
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
        LabelButton deviceIdLabel = new LabelButton("Device Id:");
        panel.add(deviceIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        deviceIdEnabled = new JCheckBox();
        deviceIdEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected does not fire the checkbox's action
        // listener, so updateComponents has to be called here as well.
        deviceIdLabel.addActionListener(e -> {
            deviceIdEnabled.setSelected(!deviceIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(deviceIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        deviceId = new JTextField(30);
        panel.add(deviceId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label fills column 1 so the combo box lines up under the device id field.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are exactly the entries of the settings class's MAPPERS array, drawn by
        // ResponseMapper's own cell renderer.
        resultFormat = new JComboBox<>(SkipUsersPlaybackToPreviousTrackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        deviceId.setEnabled(deviceIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.deviceId(deviceId.getText());
        nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        // Only the mapper's identifier string is kept; getResponseMapper later maps it back to the
        // matching MAPPERS entry.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format stops the save with
        // InvalidSettingsException before anything is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        deviceId.setText(nodeSettings.deviceId());
        deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
        // getResponseMapper returns an instance from MAPPERS, the same objects the combo box
        // holds, so the selection matches. An identifier with no match throws from orElseThrow.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so the text field's enabled state follows the loaded checkbox value.
        updateComponents();
    }

}
