/*
 * Edits the volume request settings in one Options tab: a spinner for the percentage, an optional
 * device id text field with an enable checkbox, and a result format combo box. loadSettingsFrom
 * reads the stored settings into a private settings object, copies its values into the widgets,
 * then syncs the text field's enabled state. saveSettingsTo copies the widgets back into that
 * object, validates it and writes it out. The settings object is only a staging copy; the model
 * keeps its own instance and sees these values only through the saved settings.
 */
package com.bratavan.nodes.spotify.v1.operation.setvolumeforusersplayback;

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

class SetVolumeForUsersPlaybackNodeDialog extends NodeDialogPane {

    private final SetVolumeForUsersPlaybackNodeSettings nodeSettings;

    private JSpinner volumePercent;

    private JTextField deviceId;

    private JCheckBox deviceIdEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    SetVolumeForUsersPlaybackNodeDialog() {
        this.nodeSettings = new SetVolumeForUsersPlaybackNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        // The panel is a three-column grid: a right-aligned label, then a checkbox or an empty
        // placeholder, then the input. Only the input column gets horizontal weight, so it absorbs
        // any extra width.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton volumePercentLabel = new LabelButton("Volume Percent:");
        panel.add(volumePercentLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty placeholder fills the middle column so this row's input lines up with the
        // device id field beside its checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Both bounds are null, so the spinner accepts any integer, stepping by 1 from a default
        // of 0.
        this.volumePercent = new JSpinner(new SpinnerNumberModel(
                SetVolumeForUsersPlaybackNodeSettings.VOLUME_PERCENT_DEFAULT_VALUE,
                SetVolumeForUsersPlaybackNodeSettings.VOLUME_PERCENT_MINIMUM_VALUE,
                SetVolumeForUsersPlaybackNodeSettings.VOLUME_PERCENT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(this.volumePercent, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton deviceIdLabel = new LabelButton("Device Id:");
        panel.add(deviceIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.deviceIdEnabled = new JCheckBox();
        this.deviceIdEnabled.addActionListener(e -> updateComponents());
        // setSelected fires no action event, so clicking the label must call updateComponents
        // itself; otherwise the text field would keep its old enabled state.
        deviceIdLabel.addActionListener(e -> {
            deviceIdEnabled.setSelected(!deviceIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.deviceIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.deviceId = new JTextField(30);
        panel.add(this.deviceId, c);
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
        // Offers every entry of MAPPERS. JComboBox selects the first item initially, so a result
        // format is chosen even before settings are loaded.
        this.resultFormat = new JComboBox<>(SetVolumeForUsersPlaybackNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * The text field is editable only while its checkbox is ticked, but its text is saved either
     * way.
     */
    private void updateComponents() {
        deviceId.setEnabled(deviceIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.volumePercent((Integer) this.volumePercent.getValue());
        this.nodeSettings.deviceId(deviceId.getText());
        this.nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so a failure raises InvalidSettingsException and nothing
        // is written to settings.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.volumePercent.setValue(this.nodeSettings.volumePercent());
        this.deviceId.setText(this.nodeSettings.deviceId());
        this.deviceIdEnabled.setSelected(this.nodeSettings.deviceIdEnabled());
        // Selects the mapper whose identifier matches the stored format; getResponseMapper throws
        // if no mapper matches.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // Must run after the checkbox state is restored, since setSelected fires no action event
        // to do it.
        updateComponents();
    }
}
