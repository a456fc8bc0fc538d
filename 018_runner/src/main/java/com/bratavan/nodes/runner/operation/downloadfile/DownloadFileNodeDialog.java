/*
 * Shows a one-tab KNIME dialog for a file ID, an attachment flag and a result format, backed by a
 * DownloadFileNodeSettings holder. The attachment row has two checkboxes: the middle one decides
 * whether the value checkbox to its right can be edited, and clicking the row label toggles that
 * middle box. updateComponents keeps the value checkbox's enabled state in step with the middle
 * box after every toggle and after each load. Saving copies all four values into the holder,
 * validates them, and then writes them.
 */
package com.bratavan.nodes.runner.operation.downloadfile;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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
 * <code>NodeDialog</code> for the "DownloadFile" Node.
 * 
 */
class DownloadFileNodeDialog extends NodeDialogPane {

	private final DownloadFileNodeSettings nodeSettings = new DownloadFileNodeSettings();

	private JTextField fileId;
	private JCheckBox attachment;
	/**
	 * Enables or disables the attachment value checkbox; it is saved as its own flag, separate
	 * from the value.
	 */
	private JCheckBox attachmentEnabled;
	private JComboBox<ResponseMapper> resultFormat;	

	DownloadFileNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		
		{
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			final LabelButton fileIdLabel = new LabelButton("File Id:");
			panel.add(fileIdLabel, c);
			
			c.gridx++;
			
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			
			fileId = new JTextField(30);
			panel.add(fileId, c);
			
			c.gridy++;
		}
		
		// Attachment
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			final LabelButton attachmentLabel = new LabelButton("Attachment:");
			panel.add(attachmentLabel, c);
			
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			attachmentEnabled = new JCheckBox();
			// Clicking the checkbox itself fires an action event, so the enabled state follows the
			// click at once.
			attachmentEnabled.addActionListener(e -> updateComponents());
			attachmentLabel.addActionListener(e -> {
				// setSelected does not fire action events, so the label's handler has to call
				// updateComponents itself.
				attachmentEnabled.setSelected(!attachmentEnabled.isSelected());
				updateComponents();
			});
			panel.add(attachmentEnabled, c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			
			// The text "true" only labels the value checkbox; its selected state is what gets
			// saved.
			attachment = new JCheckBox("true");
			panel.add(attachment, c);
			
			c.gridy++;
		}
		
		// Result Format
		{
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
			
			resultFormat = new JComboBox<>(DownloadFileNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
			
			c.gridy++;
		}
		
		return panel;
	}	
	
	private void updateComponents() {
		// For example, with attachmentEnabled cleared and attachment checked, the attachment box
		// stays checked but greyed out.
		attachment.setEnabled(attachmentEnabled.isSelected());
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileId(fileId.getText());
		// Both flags are saved whether or not the value checkbox is enabled; in the example above,
		// attachment is saved as true and attachmentEnabled as false.
		nodeSettings.attachment(attachment.isSelected());
		nodeSettings.attachmentEnabled(attachmentEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		// TODO use the specs to provide defaults for your settings if they are missing
		fileId.setText(nodeSettings.fileId());
		attachment.setSelected(nodeSettings.attachment());
		attachmentEnabled.setSelected(nodeSettings.attachmentEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// This must follow both setSelected calls, so that the enabled state reflects the loaded
		// attachmentEnabled flag rather than the previous one.
		updateComponents();
	}

}
