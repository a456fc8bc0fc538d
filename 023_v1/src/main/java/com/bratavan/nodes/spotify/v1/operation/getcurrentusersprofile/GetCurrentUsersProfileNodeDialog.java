/*
 * Shows one Options tab where the user picks the result format for the current user's profile
 * request from the shared MAPPERS list. loadSettingsFrom reads stored settings into a private
 * settings object and selects the matching mapper. saveSettingsTo writes the chosen mapper's
 * identifier back, validates it and saves.
 */
package com.bratavan.nodes.spotify.v1.operation.getcurrentusersprofile;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

class GetCurrentUsersProfileNodeDialog extends NodeDialogPane {

	private final GetCurrentUsersProfileNodeSettings nodeSettings = new GetCurrentUsersProfileNodeSettings();

	private JComboBox<ResponseMapper> resultFormat;

	GetCurrentUsersProfileNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each field set here carries over to
		// the next add until it is changed.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;

		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		++c.gridx;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		// The combo box sits in column 2 and, with weightx 1 and horizontal fill, takes all extra
		// width.
		++c.gridx;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo holds the same static mapper instances that getResponseMapper returns, so
		// setSelectedItem in loadSettingsFrom finds the stored one.
		resultFormat = new JComboBox<>(GetCurrentUsersProfileNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		++c.gridy;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The identifier must be set before validateSettings runs, since validation checks only
		// the result format.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
	    throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
