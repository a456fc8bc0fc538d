/*
 * Builds a one-tab Swing dialog with three rows: a spinner for the seek position, a device id text
 * field gated by a checkbox, and a combo box choosing the response mapper. Values pass between
 * these widgets and the KNIME settings object through a private settings instance. Loading fills
 * that instance from the settings and then the widgets; saving copies the widgets into it,
 * validates, and writes.
 */
package com.bratavan.nodes.spotify.v1.operation.seektopositionincurrentlyplayingtrack;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node Dialog for seek to position in currently playing track.
 */
class SeekToPositionInCurrentlyPlayingTrackNodeDialog extends NodeDialogPane {

    /**
     * Private buffer between the widgets and the framework's settings; loadSettingsFrom overwrites
     * it from the saved settings each time.
     */
    private final SeekToPositionInCurrentlyPlayingTrackNodeSettings nodeSettings =
            new SeekToPositionInCurrentlyPlayingTrackNodeSettings();

    private JSpinner positionMs;

    private JTextField deviceId;
    private JCheckBox deviceIdEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    SeekToPositionInCurrentlyPlayingTrackNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label, a middle cell for an enable
     * checkbox, and an editor that stretches horizontally. Rows without an optional toggle put an
     * empty label in the middle cell so the editors stay aligned.
     */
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
        final LabelButton positionMsLabel = new LabelButton("Position Ms:");
        panel.add(positionMsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Start value and range come from the settings class constants with a step of 1.
        positionMs = new JSpinner(new SpinnerNumberModel(SeekToPositionInCurrentlyPlayingTrackNodeSettings.POSITION_MS_DEFAULT_VALUE,
                SeekToPositionInCurrentlyPlayingTrackNodeSettings.POSITION_MS_MINIMUM_VALUE,
                SeekToPositionInCurrentlyPlayingTrackNodeSettings.POSITION_MS_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(positionMs, c);

        c.gridy++;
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
        // Clicking the label flips the checkbox; setSelected fires no action event, so
        // updateComponents is called here directly.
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
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(SeekToPositionInCurrentlyPlayingTrackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // Clearing the checkbox only greys out the field; its text is still saved, and the model
        // sends it only when the flag is set.
        deviceId.setEnabled(deviceIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.positionMs((int) positionMs.getValue());
        nodeSettings.deviceId(deviceId.getText());
        nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem())
                .identifier());

        // Widgets are copied in first so that validation sees the edited values; an
        // InvalidSettingsException stops the save before anything is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        positionMs.setValue(nodeSettings.positionMs());
        deviceId.setText(nodeSettings.deviceId());
        deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
        // Selects a mapper object rather than the identifier string, because the combo box holds
        // mapper objects.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setSelected above fires no action event, so the device id field would
        // otherwise not follow the loaded flag.
        updateComponents();
    }

}
