/*
 * Lets the user edit the settings of a request for an artist's albums in a Swing form. Each
 * setting has its own row. Every optional query parameter has a checkbox that turns its input on
 * or off. Id and Result Format have no checkbox because they are always used. loadSettingsFrom
 * copies the stored settings into a private settings object and then into the widgets.
 * saveSettingsTo goes the other way: it reads the widgets back into that object, validates it, and
 * only then writes it out. updateComponents keeps each input's enabled state in step with its
 * checkbox after either direction.
 */
package com.bratavan.nodes.spotify.v1.operation.getanartistsalbums;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetAnArtistsAlbumsNodeDialog extends NodeDialogPane {

	/**
	 * This is the dialog's own settings instance, separate from the one the node model holds. It
	 * acts as a buffer between the widgets and the NodeSettings passed in on load and save.
	 */
	private final GetAnArtistsAlbumsNodeSettings nodeSettings;

	private JTextField id;
	private JTextField includeGroups;
	private JCheckBox includeGroupsEnabled;
	private JTextField market;
	private JCheckBox marketEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	GetAnArtistsAlbumsNodeDialog() {
		nodeSettings = new GetAnArtistsAlbumsNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row uses three grid columns: the label, then a checkbox or an empty placeholder,
		// then the input. Only the input column gets weightx 1, so it alone absorbs extra width.
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// This empty label fills the checkbox column so the Id field lines up with the rows that
		// do have a checkbox.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton includeGroupsLabel = new LabelButton("Include Groups:");
		panel.add(includeGroupsLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		includeGroupsEnabled = new JCheckBox();
		includeGroupsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox. setSelected does not fire an ActionEvent, so
		// updateComponents has to be called here explicitly to refresh the input's enabled state.
		includeGroupsLabel.addActionListener(e -> {
			includeGroupsEnabled.setSelected(!includeGroupsEnabled.isSelected());
			updateComponents();
		});
		panel.add(includeGroupsEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		includeGroups = new JTextField(30);
		panel.add(includeGroups, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton marketLabel = new LabelButton("Market:");
		panel.add(marketLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		marketEnabled = new JCheckBox();
		marketEnabled.addActionListener(e -> updateComponents());
		marketLabel.addActionListener(e -> {
			marketEnabled.setSelected(!marketEnabled.isSelected());
			updateComponents();
		});
		panel.add(marketEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		market = new JTextField(30);
		panel.add(market, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner uses the settings constants: default 20, range 1 to 50, step 1. Typed values
		// outside that range are not accepted by the model.
		limit = new JSpinner(new SpinnerNumberModel(GetAnArtistsAlbumsNodeSettings.LIMIT_DEFAULT_VALUE, GetAnArtistsAlbumsNodeSettings.LIMIT_MINIMUM_VALUE, GetAnArtistsAlbumsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		offsetLabel.addActionListener(e -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The offset minimum and maximum constants are null, which SpinnerNumberModel treats as no
		// bound, so only the default of 0 and the step of 1 apply.
		offset = new JSpinner(new SpinnerNumberModel(GetAnArtistsAlbumsNodeSettings.OFFSET_DEFAULT_VALUE, GetAnArtistsAlbumsNodeSettings.OFFSET_MINIMUM_VALUE, GetAnArtistsAlbumsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);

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
		// The choices are listed in MAPPERS array order. The first entry is also the settings
		// default, so it is the one selected on a fresh node.
		resultFormat = new JComboBox<>(GetAnArtistsAlbumsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only editability changes here. A disabled input keeps its value, and saveSettingsTo still
	 * stores it alongside the false flag.
	 */
	private void updateComponents() {
		includeGroups.setEnabled(includeGroupsEnabled.isSelected());
		market.setEnabled(marketEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		nodeSettings.includeGroups(includeGroups.getText());
		nodeSettings.includeGroupsEnabled(includeGroupsEnabled.isSelected());
		nodeSettings.market(market.getText());
		nodeSettings.marketEnabled(marketEnabled.isSelected());
		// The spinner model holds Integer values, so this cast unboxes them.
		nodeSettings.limit((int)limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset((int)offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		// Only the mapper's identifier string is stored. On load, getResponseMapper turns it back
		// into a mapper instance.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written. An empty Id throws InvalidSettingsException,
		// so settings with a missing Id are never saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
			final PortObjectSpec[] specs) throws NotConfigurableException {
		// Keys missing from the stored settings fall back to the defaults in the settings class,
		// for example limit 20 and all checkboxes off.
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		includeGroups.setText(nodeSettings.includeGroups());
		includeGroupsEnabled.setSelected(nodeSettings.includeGroupsEnabled());
		market.setText(nodeSettings.market());
		marketEnabled.setSelected(nodeSettings.marketEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		// getResponseMapper returns the MAPPERS entry whose identifier equals the stored one. If
		// none matches, orElseThrow raises NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// This must run after the checkboxes are set, otherwise the inputs would keep the enabled
		// state left over from before the load.
		updateComponents();
	}

}
