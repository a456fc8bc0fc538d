/*
 * Builds the node's single Options tab, with a JSON editor for the request body and a drop-down of
 * response mappers laid out on a grid. loadSettingsFrom copies the stored settings into these
 * widgets through a private settings object. saveSettingsTo reads the widgets back, validates them
 * and writes them out, so the dialog keeps no state of its own beyond the widgets.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchevententities;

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

class SearchEventEntitiesNodeDialog extends NodeDialogPane {
	/**
	 * Working copy used only to move values between the widgets and the KNIME settings store; each
	 * load overwrites it.
	 */
	private final SearchEventEntitiesNodeSettings nodeSettings = new SearchEventEntitiesNodeSettings();

	private RTextScrollPane body;

	private JComboBox<ResponseMapper> resultFormat;

	SearchEventEntitiesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		// Each row has three columns: a right-aligned label, an empty spacer label, and the input
		// widget. Only the widget gets horizontal weight, so it takes any extra width.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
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
		// Editor with JSON highlighting and code folding. The load and save methods reach it
		// through the scroll pane's getTextArea.
		RSyntaxTextArea bodyArea = new RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyArea.setAntiAliasingEnabled(true);
		body = new RTextScrollPane(bodyArea);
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
		// Built from the same MAPPERS array that the settings search, so the instance returned by
		// getResponseMapper on load is one of these entries and can be selected.
		resultFormat = new JComboBox<>(SearchEventEntitiesNodeSettings.MAPPERS);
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
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validating before writing means an empty result format rejects the save with an
		// InvalidSettingsException.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		body.getTextArea().setText(nodeSettings.body());
		// getResponseMapper throws if the stored identifier matches no mapper, and that aborts
		// loading the dialog.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
