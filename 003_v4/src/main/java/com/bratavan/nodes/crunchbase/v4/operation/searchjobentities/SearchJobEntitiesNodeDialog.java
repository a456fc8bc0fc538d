/*
 * Builds the node's settings dialog, with a JSON editor for the request body and a combo box for
 * choosing how the response is turned into a table. The dialog keeps its own
 * SearchJobEntitiesNodeSettings instance as a go-between. loadSettingsFrom fills that instance
 * from the stored settings and then pushes its values into the widgets. saveSettingsTo reads the
 * widgets back into it, validates it and writes it out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchjobentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

class SearchJobEntitiesNodeDialog extends NodeDialogPane {
	/**
	 * This is a separate instance from the model's settings object, so values reach the model only
	 * through the NodeSettings written in saveSettingsTo.
	 */
	private final SearchJobEntitiesNodeSettings nodeSettings = new SearchJobEntitiesNodeSettings();

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	SearchJobEntitiesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row is a three-column grid: a right-aligned label, an empty spacer label, and the
	 * editor. Only the editor gets weight 1 and horizontal fill, so it takes all the extra width.
	 * Row 0 holds the body editor and row 1 the result-format combo box.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton bodyLabel = new LabelButton("Body:");
		panel.add(bodyLabel, c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
		bodyTextArea.setCodeFoldingEnabled(true);
		bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		bodyTextArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyTextArea);
		body.setPreferredSize(new Dimension(400, 300));

		panel.add(body, c);

		// Reset the constraints to the label-column values before the second row starts, otherwise
		// the label would inherit the stretch, fill and west anchor of the editor above it.
		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		panel.add(new LabelButton("Result Format:"), c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// The combo box holds the same static MAPPERS instances that getResponseMapper searches,
		// so setSelectedItem in loadSettingsFrom matches an existing entry.
		resultFormat = new JComboBox<>(SearchJobEntitiesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy = c.gridy + 1;

		return panel;

	}

	private void updateComponents() {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// An empty result format makes validateSettings throw, and the exception stops the
		// settings from being written.
		nodeSettings.body(body.getTextArea().getText());
		// The cast holds because the combo box is built only from ResponseMapper entries.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// A stored identifier that matches no mapper makes getResponseMapper throw on the next
		// line, after the body text has already been set.
		body.getTextArea().setText(nodeSettings.body());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
