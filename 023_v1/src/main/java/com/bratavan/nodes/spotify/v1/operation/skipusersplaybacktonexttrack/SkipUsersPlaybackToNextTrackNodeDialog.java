/*
 * Builds the single Options tab of the node's configuration dialog, with a device id text field
 * that a checkbox turns on and off and a combo box of response mappers. Values move between the
 * widgets and a private settings object, which reads from and writes to the framework's settings
 * store. On save the object is validated before it is written, so an empty result format rejects
 * the save. After each load, and after every checkbox change, updateComponents makes the text
 * field's enabled state follow the checkbox.
 */
package com.bratavan.nodes.spotify.v1.operation.skipusersplaybacktonexttrack;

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

/**
 * <code>NodeDialog</code> for the "Skip Users Playback To Next Track" Node.
 */
class SkipUsersPlaybackToNextTrackNodeDialog extends NodeDialogPane {

    /**
     * Working copy used only to convert between widgets and stored settings; each save overwrites
     * all three of its fields from the widgets.
     */
    private final SkipUsersPlaybackToNextTrackNodeSettings nodeSettings = new SkipUsersPlaybackToNextTrackNodeSettings();

    private JTextField deviceId;
    private JCheckBox deviceIdEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    SkipUsersPlaybackToNextTrackNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton deviceIdLabel = new LabelButton("Device Id:");
        panel.add(deviceIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        deviceIdEnabled = new JCheckBox();
        deviceIdEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so
        // updateComponents is called explicitly here; without it the text field would stay out of
        // step with the checkbox.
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
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder in the checkbox column keeps the combo box in the same column as the
        // device id field.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers every mapper defined in the settings class; the renderer decides how each entry
        // is shown.
        resultFormat = new JComboBox<>(SkipUsersPlaybackToNextTrackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Enables the device id field only while the checkbox is ticked; the text is kept either way,
     * so it is still saved when the field is disabled.
     */
    private void updateComponents() {
        deviceId.setEnabled(deviceIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.deviceId(deviceId.getText());
        nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        // Stores the mapper's identifier rather than the object; getResponseMapper later resolves
        // it back to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the dialog reject a save with an empty result format
        // instead of storing it.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        deviceId.setText(nodeSettings.deviceId());
        deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
        // The stored identifier must match one of MAPPERS, otherwise getResponseMapper throws
        // before the combo box is set.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected above does not fire the checkbox listener.
        updateComponents();
    }
}
