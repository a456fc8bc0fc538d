/*
 * Builds the node's single "Options" tab with three rows: a device id field with an enable
 * checkbox, a JSON body editor, and a result format combo box. The dialog keeps its own settings
 * object as a buffer between the widgets and the KNIME settings store. Saving copies every widget
 * value into that buffer, validates it, and only then writes it out. Loading goes the other way:
 * it fills the buffer, pushes its values into the widgets, and then refreshes the device id
 * field's enabled state so it matches the checkbox.
 */
package com.bratavan.nodes.spotify.v1.operation.startausersplayback;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * The node's dialog pane defines the screen and user interactions to configure the node.
 */
class StartAUsersPlaybackNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings, separate from the model's own instance; it is filled from the
     * widgets on save and from the store on load.
     */
    private final StartAUsersPlaybackNodeSettings nodeSettings;

    private JTextField deviceId;
    /**
     * Decides whether the device id is sent; the text field keeps its value while unchecked.
     */
    private JCheckBox deviceIdEnabled;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node.
     */
    StartAUsersPlaybackNodeDialog() {
        nodeSettings = new StartAUsersPlaybackNodeSettings();
        // The panel is built in the constructor, so every widget field is non-null before the
        // framework calls load or save.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values would carry over from the previous cell.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Device id
        c.gridy = 0;
        // Every row uses three columns: a right-aligned label at column 0, a checkbox or
        // placeholder at column 1, and an editor at column 2 that takes the spare width through
        // weightx 1.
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
        // setSelected does not fire an ActionEvent, so updateComponents must be called here
        // explicitly or the text field would not follow the checkbox.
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

        // Body
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills column 1 so the body editor lines up with the device id
        // field.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // Fill is horizontal only, so the width stretches while the 300 pixel preferred height
        // stays fixed.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // Result Format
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
        // The items are the same instances held in MAPPERS, so setSelectedItem with a mapper from
        // getResponseMapper finds its match.
        resultFormat = new JComboBox<>(StartAUsersPlaybackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * The device id field is the only widget whose enabled state depends on another control.
     */
    private void updateComponents() {
        boolean deviceIdEnabled = this.deviceIdEnabled.isSelected();
        deviceId.setEnabled(deviceIdEnabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The text is stored even when the checkbox is off, so the id survives toggling.
        nodeSettings.deviceId(deviceId.getText());
        nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        nodeSettings.body(body.getTextArea().getText());
        // The combo box preselects the first mapper of a non-empty array, so this cast has an item
        // to work with.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format throws and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Keys missing from the store fall back to the settings class defaults.
        nodeSettings.loadSettingsFrom(settings);
        deviceId.setText(nodeSettings.deviceId());
        deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws if the stored identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so the field's enabled state reflects the loaded checkbox value.
        updateComponents();
    }

}
