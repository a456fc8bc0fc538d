/*
 * Builds a three-row form for a contact update: a one-line identifier field, a JSON-highlighted
 * editor for the request body, and a drop-down of result formats. The dialog keeps its own
 * settings object as a go-between. loadSettingsFrom reads stored settings into it and copies the
 * values into the widgets. saveSettingsTo copies the widget values back, validates them and writes
 * them out. The constructor creates every widget through createOptionsPanel, so they all exist
 * before either load or save runs.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecontact;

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

class UpdateContactNodeDialog extends NodeDialogPane {

	/**
	 * Shared by load and save and reused for the dialog's lifetime, so it always holds the values
	 * last loaded or entered.
	 */
	private final UpdateContactNodeSettings nodeSettings = new UpdateContactNodeSettings();

	private JTextField identifier;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	UpdateContactNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row reuses one GridBagConstraints object. Column 0 holds a right-aligned label, column
	 * 1 an empty spacer label, and column 2 the input, which alone gets weightx 1 and horizontal
	 * fill so it takes any extra width. Constraints carry over between add calls, so each row
	 * resets gridx, weightx, fill and anchor before adding.
	 */
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var identifierLabel = new LabelButton("Identifier:");
		panel.add(identifierLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The 30 columns set only the preferred width; the horizontal fill can still stretch the
		// field wider.
		identifier = new JTextField(30);
		panel.add(identifier, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The body is edited as JSON text with highlighting and folding; the model sends this text
		// unchanged as the request body.
		var bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		// A 400 by 300 preferred size opens the editor with room for several lines instead of one
		// collapsed row.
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
		// The combo box holds the same MAPPERS array that getResponseMapper searches, so the
		// identifier of any listed item resolves to a mapper.
		resultFormat = new JComboBox<>(UpdateContactNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widget values go into the settings object before validation, so validateSettings checks
		// what the user entered. If it throws, nothing is written.
		nodeSettings.identifier(identifier.getText());
		nodeSettings.body(body.getTextArea().getText());
		nodeSettings.resultFormat(resultFormat.getItemAt(resultFormat.getSelectedIndex()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		identifier.setText(nodeSettings.identifier());
		body.getTextArea().setText(nodeSettings.body());
		// The selection is the mapper resolved from the stored format identifier;
		// getResponseMapper throws if no entry in MAPPERS has that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
