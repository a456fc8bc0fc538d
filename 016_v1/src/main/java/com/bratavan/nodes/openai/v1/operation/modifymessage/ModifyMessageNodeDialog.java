/*
 * Builds the node's configuration dialog: a single "Options" tab holding a five-row grid, where
 * each row has a label, an empty spacer column and an input widget. saveSettingsTo copies the
 * widget values into a private settings object, validates them and writes them out.
 * loadSettingsFrom runs the other way: it reads the stored settings into that object and then
 * pushes each value into its widget. The dialog keeps its own settings instance, separate from the
 * model's, so values reach the model only through the settings written here.
 */
package com.bratavan.nodes.openai.v1.operation.modifymessage;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class ModifyMessageNodeDialog extends NodeDialogPane {
	
	/**
	 * Holds the values between the widgets and the framework's settings; it is reused across every
	 * save and load call of this dialog.
	 */
	private final ModifyMessageNodeSettings nodeSettings;
	
	private JComboBox<String> openAIBeta;
	private JTextField threadId;
	private JTextField messageId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;
	
	ModifyMessageNodeDialog() {
		this.nodeSettings = new ModifyMessageNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor. Without the reset, a label would inherit weightx 1 and HORIZONTAL fill from
		// the previous row's input widget and stretch.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		
		c.gridy = 0;
		
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
		panel.add(openAIBetaLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty label fills the middle column so every row keeps the same three-column layout.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo's items are the strings of OPEN_AI_BETA_VALUES, so the selected item can be
		// cast back to String on save.
		openAIBeta = new JComboBox<>(ModifyMessageNodeSettings.OPEN_AI_BETA_VALUES);
		panel.add(openAIBeta, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton threadIdLabel = new LabelButton("Thread Id:");
		panel.add(threadIdLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// 30 is the preferred width in columns; HORIZONTAL fill lets the field grow wider than
		// that.
		threadId = new JTextField(30);
		panel.add(threadId, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton messageIdLabel = new LabelButton("Message Id:");
		panel.add(messageIdLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		messageId = new JTextField(30);
		panel.add(messageId, c);
		
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// JSON highlighting and code folding help when editing the request body that
		// validateSettings checks against a JSON schema.
		RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// Fill is only HORIZONTAL, so the editor gets its height from this 400x300 preferred size
		// rather than from extra panel space.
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
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(ModifyMessageNodeSettings.MAPPERS);
		// The combo holds ResponseMapper objects rather than strings, so a renderer from
		// ResponseMapper is set to display them.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}
	
	private void updateComponents() {
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.openAIBeta((String) this.openAIBeta.getSelectedItem());
		this.nodeSettings.threadId(this.threadId.getText());
		this.nodeSettings.messageId(this.messageId.getText());
		this.nodeSettings.body(this.body.getTextArea().getText());
		// Only the mapper's identifier string is stored; getResponseMapper looks the object up
		// again by that identifier on load.
		this.nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validation comes before writing, so an empty Thread Id or a body that fails the schema
		// throws InvalidSettingsException and nothing is written to settings.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys that are missing in the stored settings fall back to the defaults inside
		// loadSettingsFrom before the widgets are filled.
		this.nodeSettings.loadSettingsFrom(settings);
		// The combo is not editable, so a stored value that is not in its list leaves the current
		// selection unchanged.
		this.openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
		this.threadId.setText(this.nodeSettings.threadId());
		this.messageId.setText(this.nodeSettings.messageId());
		this.body.getTextArea().setText(this.nodeSettings.body());
		// getResponseMapper throws NoSuchElementException when no mapper carries the stored
		// identifier.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		updateComponents();
	}
}
