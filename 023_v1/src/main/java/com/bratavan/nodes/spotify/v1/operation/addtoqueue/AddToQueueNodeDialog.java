/*
 * Swing dialog for the add-to-queue node with three rows: the URI, a device ID that can be
 * switched on, and the result format chosen from AddToQueueNodeSettings.MAPPERS. Each row is laid
 * out as label, optional enable control and input. Loading fills the widgets from a private
 * settings instance and then syncs the device field's enabled state. Saving copies the widgets
 * into that instance, validates it and only then writes it out. The checkbox, its label and
 * loading all route through updateComponents, so the device field is editable only while the
 * checkbox is ticked.
 */
package com.bratavan.nodes.spotify.v1.operation.addtoqueue;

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
 * <code>NodeDialog</code> for the add-to-queue node.
 * Configures the item to add to the playback queue.
 */
class AddToQueueNodeDialog extends NodeDialogPane {

    /**
     * Transfer object between the widgets and the stored settings, separate from the model's own
     * instance.
     */
    private final AddToQueueNodeSettings nodeSettings = new AddToQueueNodeSettings();

    private JTextField uri;

    private JTextField deviceId;

    private JCheckBox deviceIdEnabled;

    private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
	AddToQueueNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

    /**
     * All rows reuse one GridBagConstraints, so each row resets gridx, weightx, fill and anchor
     * before adding; without a reset, the stretching of the previous input column would carry over
     * into the next label.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label0 = new LabelButton("Uri:");
        panel.add(label0, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder fills the middle column, so the URI field lines up with the device ID
        // field, which has a checkbox in that column.
        final var enabled = new JLabel("");
        panel.add(enabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        uri = new JTextField(30);
        panel.add(uri, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label1 = new LabelButton("Device Id:");
        panel.add(label1, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        deviceIdEnabled = new JCheckBox();
        deviceIdEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox by hand, and updateComponents must then be
        // called because setSelected fires no action event.
        label1.addActionListener(e -> {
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
        final var label9 = new LabelButton("Result Format:");
        panel.add(label9, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        final var useExpressionEnabled = new JLabel("");
        panel.add(useExpressionEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared MAPPERS instances, so the selected item's identifier is what
        // gets saved.
        resultFormat = new JComboBox<>(AddToQueueNodeSettings.MAPPERS);
        // Mapper entries are drawn by the renderer from ResponseMapper instead of by their
        // toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

	private void updateComponents() {
        deviceId.setEnabled(deviceIdEnabled.isSelected());
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The device ID text is stored even while the field is disabled, so it is kept for when
		// the checkbox is ticked again.
		nodeSettings.uri(uri.getText());
        nodeSettings.deviceId(deviceId.getText());
        nodeSettings.deviceIdEnabled(deviceIdEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty URI raises
		// InvalidSettingsException and the previously stored settings stay as they were.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        uri.setText(nodeSettings.uri());
        deviceId.setText(nodeSettings.deviceId());
        deviceIdEnabled.setSelected(nodeSettings.deviceIdEnabled());
        // getResponseMapper throws if the stored format matches no mapper identifier, so loading
        // fails in that case instead of selecting nothing.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed after setSelected, which fires no action event, so the device field's enabled
        // state matches the loaded flag.
        updateComponents();
	}
}
