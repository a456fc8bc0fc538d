/*
 * Builds the configuration dialog for reading a single court by id: a spinner for the id, a combo
 * box for the response media type and a combo box for the result format. Changing the response
 * type refilters the result formats to the mappers that support it. Loading copies the stored
 * settings into the widgets; saving copies the widgets back, validates them and writes them out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CourtsReadNodeDialog extends NodeDialogPane {

	/**
	 * A working copy used only to move values between the widgets and the settings objects the
	 * framework passes in.
	 */
	private final CourtsReadNodeSettings nodeSettings = new CourtsReadNodeSettings();

	private JSpinner id;
	private JComboBox<String> responseType;
	private JComboBox<ResponseMapper> resultFormat;

	CourtsReadNodeDialog() {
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

		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The default, bounds and step of 1 come from the settings class, so the spinner holds
		// Integer values, which saveSettingsTo relies on when it casts.
		id = new JSpinner(new SpinnerNumberModel(
			CourtsReadNodeSettings.ID_DEFAULT_VALUE,
			CourtsReadNodeSettings.ID_MINIMUM_VALUE,
			CourtsReadNodeSettings.ID_MAXIMUM_VALUE,
			Integer.valueOf(1)
		));
		 panel.add(id, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Response Type:"), c);
		c.gridx++;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<String>(CourtsReadNodeSettings.RESPONSE_TYPE_VALUES);
		// Any change of response type rebuilds the result-format choices.
		responseType.addActionListener(e -> updateComponents());
		panel.add(responseType, c);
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
		resultFormat = new JComboBox<>(CourtsReadNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		 panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		// The choice is kept before clearing, because removeAllItems drops the current selection.
		var previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (var mapper : CourtsReadNodeSettings.MAPPERS) {
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		// If the earlier mapper was filtered out, a non-editable JComboBox ignores this call and
		// keeps the first mapper added above.
		resultFormat.setSelectedItem(previousSelection);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id((Integer) id.getValue());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty result format raises
		// InvalidSettingsException and no settings are saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		id.setValue(nodeSettings.id());
		// Setting the response type first lets its listener filter the result formats before the
		// stored mapper is selected.
		responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper returns the same instance held in MAPPERS, so the combo box finds it
		// among its items by equality.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Run once more so the list matches the loaded response type even if selecting it fired no
		// action event.
		updateComponents();
	}
}
