/*
 * Builds the Swing options tab for the cities-list node and moves values between its widgets and a
 * CitiesListNodeSettings instance. Each optional query value (state id, limit, offset) sits in a
 * row with a label button, an enable checkbox and an input, and clicking either the label or the
 * checkbox flips the checkbox and re-runs updateComponents. loadSettingsFrom fills the widgets
 * from stored settings, while saveSettingsTo copies them back, validates them and writes them.
 * updateComponents enables each input to match its checkbox and narrows the result-format choices
 * to mappers that support the chosen response type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citieslist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "CitiesList" Node.
 */
class CitiesListNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object used by both load and save; while the dialog is open the widgets,
	 * not this object, hold the values being edited.
	 */
	private final CitiesListNodeSettings nodeSettings = new CitiesListNodeSettings();

	private JTextField stateId;

	private JCheckBox stateIdEnabled;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JSpinner offset;

	private JCheckBox offsetEnabled;

	private JComboBox<String> responseType;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Building the panel here creates every widget before any settings load, which
	 * loadSettingsFrom depends on.
	 */
	CitiesListNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is changed column by column, so each row resets gridx, weightx,
		// fill and anchor, or values from the previous column would carry over.
		GridBagConstraints c = new GridBagConstraints(); // re-use grid bag constraints
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0; // row 0

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton stateIdLabel = new LabelButton("State Id:");
		panel.add(stateIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		stateIdEnabled = new JCheckBox();
		stateIdEnabled.addActionListener(e -> updateComponents());
		// The label works as a second toggle; it inverts the checkbox by hand, and because
		// setSelected does not fire the checkbox's action listener, updateComponents is called
		// directly.
		stateIdLabel.addActionListener(e -> {
			stateIdEnabled.setSelected(!stateIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(stateIdEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		stateId = new JTextField(30);
		panel.add(stateId, c);

		c.gridy++; // row 1

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton limitLabel = new LabelButton("Limit:");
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
		// The minimum and maximum are null, which SpinnerNumberModel treats as no bound, so any
		// int is accepted; the step is 1.
		limit = new JSpinner(new SpinnerNumberModel(CitiesListNodeSettings.LIMIT_DEFAULT_VALUE, CitiesListNodeSettings.LIMIT_MINIMUM_VALUE, CitiesListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++; // row 2

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton offsetLabel = new LabelButton("Offset:");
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
		offset = new JSpinner(new SpinnerNumberModel(CitiesListNodeSettings.OFFSET_DEFAULT_VALUE, CitiesListNodeSettings.OFFSET_MINIMUM_VALUE, CitiesListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);

		c.gridy++; // row 3

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);
		c.gridx++;
		// An empty placeholder fills the checkbox column so the combo box lines up with the inputs
		// in the rows above.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<>(CitiesListNodeSettings.RESPONSE_TYPE_VALUES);
		// Changing the response type re-filters the result-format list.
		responseType.addActionListener(e -> updateComponents());
		panel.add(responseType, c);

		c.gridy++; // row 4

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
		resultFormat = new JComboBox<>(CitiesListNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++; // row 5

		return panel;
	}

	/**
	 * Keeps the widgets consistent: each input follows its checkbox, and the result-format list is
	 * rebuilt from MAPPERS in their order, keeping only mappers that support the selected response
	 * type.
	 */
	private void updateComponents() {

		stateId.setEnabled(stateIdEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());

		// The selection is captured before clearing so it can be restored. If it is no longer in
		// the filtered list, setSelectedItem on this non-editable combo ignores it, and the first
		// mapper added stays selected.
		Object previousSelection = resultFormat.getSelectedItem();

		resultFormat.removeAllItems();

		for (ResponseMapper mapper : CitiesListNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}

		resultFormat.setSelectedItem(previousSelection);
	}

	/**
	 * Copies every widget value into nodeSettings and stores the mapper by its identifier. It then
	 * validates before writing, so an empty result format stops the save with
	 * InvalidSettingsException.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.stateId(stateId.getText());
		nodeSettings.stateIdEnabled(stateIdEnabled.isSelected());
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset((Integer) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Order matters here: the stored mapper and response type are selected first, so the filtering
	 * in updateComponents can keep that mapper if it supports the type.
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);

		this.stateId.setText(nodeSettings.stateId());
		this.stateIdEnabled.setSelected(nodeSettings.stateIdEnabled());
		this.limit.setValue(nodeSettings.limit());
		this.limitEnabled.setSelected(nodeSettings.limitEnabled());
		this.offset.setValue(nodeSettings.offset());
		this.offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		this.responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper looks up the mapper by its stored identifier and throws
		// NoSuchElementException if none matches.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Applies the enable states, since setSelected on the checkboxes fires no action listener,
		// and filters the mapper list once all values are in place.
		updateComponents();
	}

}
