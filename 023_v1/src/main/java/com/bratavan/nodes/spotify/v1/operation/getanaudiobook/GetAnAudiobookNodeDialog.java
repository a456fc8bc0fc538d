/*
 * Builds the Swing options tab for the audiobook request node and moves values between its widgets
 * and a GetAnAudiobookNodeSettings instance. loadSettingsFrom fills the settings object from the
 * stored node settings, then copies each value into the id field, the market field, the market
 * checkbox and the result format combo box. saveSettingsTo goes the other way: it reads the
 * widgets, validates the values and writes them back. The market text field is enabled only while
 * the checkbox is ticked, and updateComponents restores that state after every toggle or load.
 */
package com.bratavan.nodes.spotify.v1.operation.getanaudiobook;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class GetAnAudiobookNodeDialog extends NodeDialogPane {

	/**
	 * Serves as a staging buffer for both load and save, so it holds whatever was last loaded or
	 * read from the widgets.
	 */
	private final GetAnAudiobookNodeSettings nodeSettings = new GetAnAudiobookNodeSettings();

	private JTextField id;
	private JTextField market;
	private JCheckBox marketEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	GetAnAudiobookNodeDialog() {

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out a three-column grid of a right-aligned label, a middle cell for an optional
	 * checkbox, and an input that stretches. Each new row increments gridy and resets gridx to 0.
	 */
	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// This empty placeholder fills the middle column so the id field lines up with the market
		// field, whose row has a checkbox in that cell.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton marketLabel = new LabelButton("Market:");
		panel.add(marketLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;

		marketEnabled = new JCheckBox();
		marketEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox. setSelected does not fire the checkbox's
		// ActionListener, so updateComponents has to be called here by hand.
		marketLabel.addActionListener(e -> {
			marketEnabled.setSelected(!marketEnabled.isSelected());
			updateComponents();
		});
		panel.add(marketEnabled, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		market = new JTextField(30);
		panel.add(market, c);

		c.gridy++;
		c.gridx = 0;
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
		// The items are the shared static MAPPERS instances, so setSelectedItem with the object
		// returned by getResponseMapper finds the same instance.
		resultFormat = new JComboBox<>(GetAnAudiobookNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {

		market.setEnabled(marketEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		// The market text is stored even when the checkbox is off; whether it is sent depends only
		// on the marketEnabled flag.
		nodeSettings.id(id.getText());
		nodeSettings.market(market.getText());
		nodeSettings.marketEnabled(marketEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validating before saving makes an empty id throw InvalidSettingsException, and that
		// exception stops the dialog from applying the values.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		id.setText(nodeSettings.id());
		market.setText(nodeSettings.market());
		marketEnabled.setSelected(nodeSettings.marketEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This call is needed because setSelected above does not trigger the checkbox listener, so
		// the market field's enabled state would otherwise be stale.
		updateComponents();
	}
}
