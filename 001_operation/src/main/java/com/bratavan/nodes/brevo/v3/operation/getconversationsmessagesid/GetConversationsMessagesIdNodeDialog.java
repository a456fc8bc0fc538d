/*
 * Swing dialog that edits the message Id and the result format of the conversation-message
 * request. loadSettingsFrom copies stored settings into a private settings object and then into
 * the text field and combo box. saveSettingsTo copies the component values back, validates them
 * and only then writes them out. An empty Id therefore raises InvalidSettingsException and nothing
 * is saved.
 */
package com.bratavan.nodes.brevo.v3.operation.getconversationsmessagesid;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

/**
 * Node dialog of the "Get-conversations-messages-id".
 *
 */
class GetConversationsMessagesIdNodeDialog extends NodeDialogPane {

	/**
	 * Separate from the model's settings instance; the two stay in step only through the
	 * NodeSettings written and read.
	 */
	private final GetConversationsMessagesIdNodeSettings nodeSettings = new GetConversationsMessagesIdNodeSettings();

	private JTextField id;
	private JComboBox<ResponseMapper> resultFormat;

	GetConversationsMessagesIdNodeDialog() {

		addTab("Options", createOptionsPanel());

	}

	/**
	 * Each row has three GridBag columns: a right-aligned label, an empty spacer label, and a
	 * field that stretches with weightx 1.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var label = new LabelButton("Id:");
		panel.add(label, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.id = new JTextField(30);
		panel.add(this.id, c);

		c.gridy++;
		// gridx goes back to 0 so the second row starts in the label column again.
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
		// The combo holds the mapper objects themselves, so the saved value is read back from the
		// selection's identifier().
		this.resultFormat = new JComboBox<>(GetConversationsMessagesIdNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Component values are copied in before validation so the check sees what the user typed.
		this.nodeSettings.id(this.id.getText());
		// The cast is unchecked; the combo is filled only from MAPPERS, so the selection is a
		// ResponseMapper whenever one is selected.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.id.setText(this.nodeSettings.id());
		// Selection is by mapper object; an unknown stored format makes getResponseMapper throw
		// NoSuchElementException instead of NotConfigurableException.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		updateComponents();
	}

}
