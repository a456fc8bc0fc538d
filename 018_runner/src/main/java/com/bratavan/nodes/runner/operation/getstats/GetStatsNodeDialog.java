/*
 * Gives the get-stats node an Options tab with a single result-format combo box. One
 * GetStatsNodeSettings instance carries values both ways. On save it takes the selected mapper's
 * identifier, is validated and is written out. On load it is filled from stored settings and its
 * mapper is selected in the combo box.
 */
package com.bratavan.nodes.runner.operation.getstats;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetStatsNodeDialog extends NodeDialogPane {

	private final GetStatsNodeSettings nodeSettings = new GetStatsNodeSettings();

	private JComboBox<ResponseMapper> resultFormat;

	GetStatsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Every cell reuses these constraints, and the 2-pixel insets plus the 10-pixel border set
		// the gaps around and between cells.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // just for spacing

		c.gridx++;
		c.weightx = 1.0;
		// The combo box alone is given horizontal fill and weight, so it stretches while the label
		// keeps its preferred size.
		c.fill = GridBagConstraints.HORIZONTAL;
		// The list shows the MAPPERS entries in array order, each drawn by the ResponseMapper
		// renderer set next.
		resultFormat = new JComboBox<>(GetStatsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {

	}

	/**
	 * Writing comes after validateSettings, so a failed check leaves settings untouched.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// set all settings to node settings objects
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// make sure everything is valid
		nodeSettings.validateSettings();

		// store settings in settings object
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// fill settings object
		nodeSettings.loadSettingsFrom(settings);

		// update components
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
