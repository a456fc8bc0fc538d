/*
 * Shows a KNIME node dialog with one Options tab for entering a JSON body and choosing a result
 * format, and transfers these values to and from CreateUserNodeSettings. The panel is built once
 * in the constructor. The framework later calls loadSettingsFrom to populate the widgets and
 * saveSettingsTo to collect them. The nodeSettings field is the single staging object used by both
 * directions.
 */
package com.bratavan.nodes.runner.operation.createuser;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class CreateUserNodeDialog extends NodeDialogPane {
	
	/**
	 * Holds the values of the most recent load or save; both methods write into it before acting.
	 */
	private final CreateUserNodeSettings nodeSettings = new CreateUserNodeSettings();
	
	private RTextScrollPane body;
	
	private JComboBox<ResponseMapper> resultFormat;
	
	CreateUserNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Layout is a grid of two rows by three columns. Labels sit right-aligned in column 0,
		// column 1 holds a blank spacer, and column 2 stretches with weightx 1.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label = new LabelButton("Body:");
		panel.add(label, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The JSON-styled editor with folding is wrapped in a scroll pane whose 400 by 300
		// preferred size fixes its initial area. Only its width grows with the dialog.
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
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
		// Choices come from the settings class's MAPPERS array, drawn by the shared ResponseMapper
		// renderer.
		resultFormat = new JComboBox<>(CreateUserNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);		
		c.gridy++;
		
		return panel;
	}
	
	private void updateComponents() {
		
	}	

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.body(body.getTextArea().getText());
		// Stores the identifier of the chosen mapper, not the object. Validation precedes writing,
		// so a throwing check leaves the stored settings unchanged.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Loads into nodeSettings first, then copies the body text and the resolved mapper into
		// the widgets.
		nodeSettings.loadSettingsFrom(settings);
		body.getTextArea().setText(nodeSettings.body());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
