/*
 * Builds the settings panel for a node that sets the shuffle state of a playback, with one Swing
 * control for each value in the settings object. On load, stored settings go into the dialog's own
 * settings instance, then into the controls, and then enabled states are refreshed. On save, the
 * controls are copied back, validated and written out. The device-id row has an enable checkbox,
 * and clicking either the checkbox or its label flips it and re-runs updateComponents so the text
 * field follows. Result-format choices come from the settings class's MAPPERS array.
 */
package com.bratavan.nodes.spotify.v1.operation.toggleshuffleforusersplayback;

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
 * The node dialog of the Toggle Shuffle For User's Playback node.
 *
 */
class ToggleShuffleForUsersPlaybackNodeDialog extends NodeDialogPane {
    // Members

    private final ToggleShuffleForUsersPlaybackNodeSettings nodeSettings = new ToggleShuffleForUsersPlaybackNodeSettings();

    // State

    private JCheckBox state;

    // Options

    private JTextField deviceId;

    /**
     * Whether the device id is sent is stored as its own setting, apart from the text, so text
     * typed while the box is cleared is kept and saved.
     */
    private JCheckBox deviceIdEnabled;


    /**
     * Holds the same ResponseMapper instances as MAPPERS, so setSelectedItem during load can match
     * the instance returned by getResponseMapper.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates an instance of this class.
     */
    ToggleShuffleForUsersPlaybackNodeDialog() {
        // Everything sits on a single tab.
        addTab("Options", createOptionsPanel());
    }
    // Panels

    private Component createOptionsPanel() {
        // The grid has three columns: a label, then an enable checkbox or a blank placeholder,
        // then the editor.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        LabelButton stateLabel = new LabelButton("State:");
        panel.add(stateLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the middle column so the state checkbox lines up in the
        // editor column with the other rows.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Selected means the request sends state=true, cleared sends state=false.
        state = new JCheckBox("true");
        panel.add(state, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        LabelButton deviceIdLabel = new LabelButton("Device Id:");
        panel.add(deviceIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        deviceIdEnabled = new JCheckBox();
        // Clicking the checkbox itself fires an action event, so the text field's enabled state is
        // updated at once.
        deviceIdEnabled.addActionListener(e->updateComponents());
        // The label toggles the checkbox in code, and setSelected fires no action event, so
        // updateComponents has to be called here as well.
        deviceIdLabel.addActionListener(e->{
            deviceIdEnabled.setSelected(!deviceIdEnabled.isSelected());
            updateComponents();
        });
        panel.add(deviceIdEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns sets the preferred width, and weightx 1.0 lets the field grow with the
        // dialog.
        deviceId = new JTextField(30);
        panel.add(deviceId, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor=GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo shows the entries of MAPPERS in array order, and the renderer controls how
        // each one is displayed.
        resultFormat = new JComboBox<>(ToggleShuffleForUsersPlaybackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;
        return panel;
    }
    // Listeners and update

    private void updateComponents() {
        // Only the enabled state changes, so the text stays in place and is still saved while
        // disabled.
        deviceId.setEnabled(deviceIdEnabled.isSelected());
    }

    // NodeDialogPane implementation

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // All controls are copied into the settings object before validation, because
        // validateSettings checks that object and not the controls.
        nodeSettings.state(state.isSelected());
        nodeSettings.deviceId(deviceId.getText());
        nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        // The mapper's identifier string is what gets stored, and it is resolved back to a mapper
        // by getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format throws
        // InvalidSettingsException and nothing is saved.
        ToggleShuffleForUsersPlaybackNodeDialog. this.nodeSettings.validateSettings();
        ToggleShuffleForUsersPlaybackNodeDialog. this.nodeSettings.saveSettingsTo(settings);

    }
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings load first, then the controls are filled. updateComponents runs last because
        // setSelected does not fire the checkbox's listener.
        nodeSettings.loadSettingsFrom(settings);
        state.setSelected(nodeSettings.state());
        deviceId.setText(nodeSettings.deviceId());
        deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
        // getResponseMapper throws if the stored identifier matches none of the MAPPERS entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
