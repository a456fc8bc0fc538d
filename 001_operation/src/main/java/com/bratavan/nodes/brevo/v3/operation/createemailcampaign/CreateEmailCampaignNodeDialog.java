/*
 * Builds the node's single "Options" tab: a JSON-highlighting editor for the request body and a
 * drop-down for the result format. Values travel through one CreateEmailCampaignNodeSettings
 * instance. Loading reads the framework settings into it and then copies its values into the
 * widgets. Saving goes the other way: it copies the widget values into it, validates them, then
 * writes them out. A failed validation stops the save.
 */
package com.bratavan.nodes.brevo.v3.operation.createemailcampaign;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateEmailCampaignNodeDialog extends NodeDialogPane {
	/**
	 * Scratch holder between the framework's settings objects and the widgets. Each load
	 * overwrites it, so it keeps no state of its own across dialog openings.
	 */
	private final CreateEmailCampaignNodeSettings nodeSettings = new CreateEmailCampaignNodeSettings();

	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	CreateEmailCampaignNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		// Each row has three cells. Column 0 holds a right-aligned label, column 1 holds an empty
		// spacer label, and column 2 holds the input. Only the input gets horizontal weight, so it
		// alone absorbs extra width.
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		JLabel spacer = new JLabel("");
		panel.add(spacer, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		RSyntaxTextArea bodyArea = new RSyntaxTextArea();
		bodyArea.setCodeFoldingEnabled(true);
		bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyArea);
		// Fill is only HORIZONTAL, so the editor keeps this 300-pixel preferred height while its
		// width stretches with the dialog.
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		spacer = new JLabel("");
		panel.add(spacer, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The choices are exactly the MAPPERS array. The settings class later resolves the stored
		// identifier against that same array.
		resultFormat = new JComboBox<>(CreateEmailCampaignNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The editor text is stored as typed. Nothing here parses or checks the JSON.
		nodeSettings.body(body.getTextArea().getText());
		// Every combo entry comes from MAPPERS, so the selection is a ResponseMapper. Only its
		// identifier string is persisted, not the object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing makes the dialog's apply fail with InvalidSettingsException
		// when the result format is empty. Such settings then never reach the node.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper returns the very MAPPERS instance the combo holds, so this selects the
		// existing entry.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
