/*
 * Builds the Swing options tab for the playlist-tracks request and moves values between its
 * widgets and a GetPlaylistsTracksNodeSettings instance. Each optional query parameter gets a row
 * with a clickable label, an enable checkbox and an input field. Clicking either the label or the
 * checkbox re-runs updateComponents, which disables every input whose checkbox is cleared. Loading
 * fills the settings object from stored settings, copies it into the widgets and then refreshes
 * the enabled states. Saving copies every widget into the settings object, validates it and only
 * then writes it out, so invalid input stops the save. The playlist id and result format rows have
 * no checkbox.
 */
package com.bratavan.nodes.spotify.v1.operation.getplayliststracks;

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

@SuppressWarnings("nls")
class GetPlaylistsTracksNodeDialog extends NodeDialogPane {

	/**
	 * Scratch holder shared by load and save: loadSettingsFrom fills it from stored settings
	 * before reading it, and saveSettingsTo overwrites every value from the widgets before
	 * validating and writing it.
	 */
	private final GetPlaylistsTracksNodeSettings nodeSettings = new GetPlaylistsTracksNodeSettings();

	private JTextField playlistId;

	private JTextField market;

	private JCheckBox marketEnabled;

	private JTextField fields;

	private JCheckBox fieldsEnabled;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JSpinner offset;

	private JCheckBox offsetEnabled;

	private JTextField additionalTypes;

	private JCheckBox additionalTypesEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The panel is built once here, so every widget field is non-null before the framework calls
	 * loadSettingsFrom or saveSettingsTo.
	 */
	GetPlaylistsTracksNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for all rows. Each row starts by resetting gridx,
		// weightx, fill and anchor, because the previous row leaves them at column 2 with
		// horizontal fill and weight 1.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Every row uses three columns: column 0 holds the right-aligned label, column 1 holds the
		// enable checkbox or an empty placeholder, and column 2 holds the input, which takes all
		// spare width through weightx 1.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
		panel.add(playlistIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1, so this field lines up with the inputs of the rows that
		// do have a checkbox.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		playlistId = new JTextField(30);
		panel.add(playlistId, c);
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
		// The label acts as a button that flips the checkbox in code. Setting the selection
		// programmatically does not fire the checkbox's action listener, so updateComponents has
		// to be called here explicitly.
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
		final LabelButton fieldsLabel = new LabelButton("Fields:");
		panel.add(fieldsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fieldsEnabled = new JCheckBox();
		fieldsEnabled.addActionListener(e -> updateComponents());
		fieldsLabel.addActionListener(e -> {
			fieldsEnabled.setSelected(!fieldsEnabled.isSelected());
			updateComponents();
		});
		panel.add(fieldsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields = new JTextField(30);
		panel.add(fields, c);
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
		// The spinner's default, bounds and step of 1 come from the settings constants, so the
		// dialog cannot produce a limit outside the range the settings define. Its value is an
		// Integer, which saveSettingsTo unboxes with an int cast.
		this.limit = new JSpinner(new SpinnerNumberModel(GetPlaylistsTracksNodeSettings.LIMIT_DEFAULT_VALUE,
				GetPlaylistsTracksNodeSettings.LIMIT_MINIMUM_VALUE, GetPlaylistsTracksNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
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
		// Uses the same pattern as limit, with the offset constants defining the default and
		// bounds.
		this.offset = new JSpinner(new SpinnerNumberModel(GetPlaylistsTracksNodeSettings.OFFSET_DEFAULT_VALUE,
				GetPlaylistsTracksNodeSettings.OFFSET_MINIMUM_VALUE, GetPlaylistsTracksNodeSettings.OFFSET_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(offset, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton additionalTypesLabel = new LabelButton("Additional Types:");
		panel.add(additionalTypesLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		additionalTypesEnabled = new JCheckBox();
		additionalTypesEnabled.addActionListener(e -> updateComponents());
		additionalTypesLabel.addActionListener(e -> {
			additionalTypesEnabled.setSelected(!additionalTypesEnabled.isSelected());
			updateComponents();
		});
		panel.add(additionalTypesEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		additionalTypes = new JTextField(30);
		panel.add(additionalTypes, c);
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
		// Lists the mappers from GetPlaylistsTracksNodeSettings.MAPPERS. The ResponseMapper
		// renderer controls how each entry is displayed.
		resultFormat = new JComboBox<>(GetPlaylistsTracksNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Each input is enabled only while its checkbox is selected. A disabled input keeps its text
	 * and is still saved; only the enabled flag tells the model whether to send that parameter.
	 */
	private void updateComponents() {
		market.setEnabled(marketEnabled.isSelected());
		fields.setEnabled(fieldsEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		additionalTypes.setEnabled(additionalTypesEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Values are copied from every input, including disabled ones, so a parameter that is
		// switched off keeps its last value for when it is switched back on.
		nodeSettings.playlistId(playlistId.getText());
		nodeSettings.market(market.getText());
		nodeSettings.marketEnabled(marketEnabled.isSelected());
		nodeSettings.fields(fields.getText());
		nodeSettings.fieldsEnabled(fieldsEnabled.isSelected());
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset((int) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.additionalTypes(additionalTypes.getText());
		nodeSettings.additionalTypesEnabled(additionalTypesEnabled.isSelected());
		// Stores the mapper's identifier rather than the object. The cast relies on the combo box
		// always having a selected ResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written. If it throws InvalidSettingsException, the
		// dialog's settings are not saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// The settings object is refreshed first, and every widget is then set from its getters.
		nodeSettings.loadSettingsFrom(settings);
		playlistId.setText(nodeSettings.playlistId());
		market.setText(nodeSettings.market());
		marketEnabled.setSelected(nodeSettings.marketEnabled());
		fields.setText(nodeSettings.fields());
		fieldsEnabled.setSelected(nodeSettings.fieldsEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		additionalTypes.setText(nodeSettings.additionalTypes());
		additionalTypesEnabled.setSelected(nodeSettings.additionalTypesEnabled());
		// Selects the entry that getResponseMapper returns. For a non-editable combo box, an
		// object that is not in the list leaves the current selection unchanged.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Runs after all checkboxes are set, because setSelected does not fire their action
		// listeners and the enabled states would otherwise stay stale.
		updateComponents();
	}

}
