/*
 * Builds the configuration dialog for the site content search node, with a text field for the
 * query and a combo box for the result format. The dialog keeps its own settings object. On load
 * it copies the stored settings into the widgets. On save it copies the widgets back, validates
 * them, and writes them out.
 */
package com.bratavan.nodes.spoonacular.operation.searchsitecontent;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class SearchSiteContentNodeDialog extends NodeDialogPane {
	/**
	 * This instance belongs only to the dialog and serves as a staging copy between the widgets
	 * and the settings passed in by the framework.
	 */
	private final SearchSiteContentNodeSettings nodeSettings = new SearchSiteContentNodeSettings();

	private JTextField query;
	private JComboBox<ResponseMapper> resultFormat;

	SearchSiteContentNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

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

		// Each row uses three grid columns: a right-aligned label, an empty JLabel spacer, and a
		// field that stretches to take the extra width.
		var label0 = new LabelButton("Query:");
		panel.add(label0, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.query = new JTextField(30);
		panel.add(this.query, c);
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
		// The combo box holds the mapper objects themselves, and the renderer controls how each
		// one is shown in the list.
		this.resultFormat = new JComboBox<>(SearchSiteContentNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * This is called after loading but has no body, so no widget changes state based on other
	 * values.
	 */
	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.query(this.query.getText());
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		this.query.setText(nodeSettings.query());
		// Selects the mapper object that matches the stored identifier. If the identifier is
		// unknown, getResponseMapper throws before any widget state is set.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
