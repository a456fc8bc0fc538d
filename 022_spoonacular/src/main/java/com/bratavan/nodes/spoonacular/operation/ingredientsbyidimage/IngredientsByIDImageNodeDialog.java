/*
 * Builds the node's single "Options" tab and copies values between its widgets and an
 * IngredientsByIDImageNodeSettings instance. The tab has three rows: an id text field, a measure
 * choice that a checkbox switches on and off, and a result-format choice. On load, the stored
 * settings go into nodeSettings, then into the widgets, and updateComponents then syncs the
 * enabled state of the measure box. On save, the widget values go back into nodeSettings and are
 * validated before being written, so a validation error stops the save.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsbyidimage;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class IngredientsByIDImageNodeDialog extends NodeDialogPane {
	
	/**
	 * Dialog-side copy of the settings; every load and save passes through it rather than writing
	 * widget values straight to NodeSettings.
	 */
	private final IngredientsByIDImageNodeSettings nodeSettings;

	private JTextField id;

	private JComboBox<String> measure;
	
	private JCheckBox measureEnabled;

	private JComboBox<ResponseMapper> resultFormat;
	
	/**
	 * Creates new {@link IngredientsByIDImageNodeDialog}.
	 */
	IngredientsByIDImageNodeDialog() {
		nodeSettings = new IngredientsByIDImageNodeSettings();
		// Building the panel in the constructor means every widget field is non-null before KNIME
		// calls loadSettingsFrom or saveSettingsTo.
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);

		// Each row uses three columns: a right-aligned label in column 0, a checkbox or blank
		// placeholder in column 1, and the input in column 2; only column 2 gets weightx 1, so
		// extra width goes to the inputs.
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1 so the id field lines up with the measure row, which has
		// a checkbox there.
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		LabelButton measureLabel = new LabelButton("Measure:");
		panel.add(measureLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		measureEnabled = new JCheckBox();
		measureEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox; setSelected does not fire the checkbox's
		// ActionListener, so updateComponents must be called here as well.
		measureLabel.addActionListener(e -> {
			measureEnabled.setSelected(!measureEnabled.isSelected());
			updateComponents();
		});
		panel.add(measureEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The combo items come from MEASURE_VALUES, so the selected measure is always one of those
		// strings.
		measure = new JComboBox<>(IngredientsByIDImageNodeSettings.MEASURE_VALUES);
		panel.add(measure, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(IngredientsByIDImageNodeSettings.MAPPERS);
		// The custom renderer controls how each ResponseMapper is shown in the list.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);

		constraints.gridy++;

		return panel;
	}
	
	/**
	 * Only greys the measure box out; its selection is still kept and saved while the checkbox is
	 * off.
	 */
	private void updateComponents() {
		measure.setEnabled(measureEnabled.isSelected());
	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		// Saved even when measure is disabled, so the choice survives switching the checkbox off
		// and on again.
		nodeSettings.measure((String) measure.getSelectedItem());
		nodeSettings.measureEnabled(measureEnabled.isSelected());
		// Stores the mapper's identifier string, not the mapper object; the model resolves it back
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validating before writing means an InvalidSettingsException aborts the save and leaves
		// the stored settings unchanged.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		// For a non-editable JComboBox, a value missing from the list leaves the current selection
		// unchanged.
		measure.setSelectedItem(nodeSettings.measure());
		measureEnabled.setSelected(nodeSettings.measureEnabled());
		// getResponseMapper returns one of the shared MAPPERS instances, so the combo can match it
		// against its own items.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed after loading because setSelected on the checkbox does not trigger its
		// ActionListener.
		updateComponents();
		
	}
	
}
