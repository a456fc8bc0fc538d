/*
 * Builds a one-tab KNIME configuration dialog with three labelled rows (glossary ID text field,
 * JSON body editor, result format combo box) and moves values between those widgets and a private
 * ReplaceDictionaryNodeSettings instance. On load, the settings object reads the stored values and
 * then fills the widgets. On save, widget values are copied into it, validated and written out.
 * The combo box lists the settings class's MAPPERS, and the stored value is the selected mapper's
 * identifier.
 */
package com.bratavan.nodes.deepl.v2.operation.replacedictionary;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Replace Dictionary" Node.
 */
class ReplaceDictionaryNodeDialog extends NodeDialogPane {

	/**
	 * Used only to carry values between widgets and NodeSettings; it is a separate instance from
	 * the one the node model holds.
	 */
	private final ReplaceDictionaryNodeSettings nodeSettings = new ReplaceDictionaryNodeSettings();



	private JTextField glossaryId;
	private RTextScrollPane body;
	private JComboBox<ResponseMapper> resultFormat;

	ReplaceDictionaryNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row follows one three-column pattern. Column 0 holds a right-aligned label with no
	 * extra width, column 1 an empty JLabel spacer, and column 2 the input, whose weightx of 1.0
	 * gives it all spare width. The single constraints object is changed between adds, so each row
	 * must reset gridx, weightx, fill and anchor before its label.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0; // align the labels to the right
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton glossaryIdLabel = new LabelButton("Glossary ID:");
		panel.add(glossaryIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		glossaryId = new JTextField(30);
		panel.add(glossaryId, c);

		c.gridy++;
		c.gridx = 0; // align the labels to the right
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The editor gets JSON highlighting and code folding. Only the scroll pane is kept in a
		// field, so later reads and writes of the text go through body.getTextArea().
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setCodeFoldingEnabled(true);
		textArea.setSyntaxEditingStyle("text/json");
		textArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(textArea);
		body.setPreferredSize(new Dimension(400, 300));
		panel.add(body, c);
		
		c.gridy++;
		c.gridx = 0; // align the labels to the right
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo items are the mapper objects themselves, not identifier strings, and the
		// ResponseMapper renderer decides how each one is shown.
		resultFormat = new JComboBox<>(ReplaceDictionaryNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.glossaryId(glossaryId.getText());
		nodeSettings.body(body.getTextArea().getText());
		// The cast assumes an item is selected. Only the identifier string is stored, and
		// getResponseMapper later matches it back to a mapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an InvalidSettingsException here, for an empty
		// glossary ID for example, stops the values from being saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);
		
		glossaryId.setText(nodeSettings.glossaryId());
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS, which aborts the load.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
