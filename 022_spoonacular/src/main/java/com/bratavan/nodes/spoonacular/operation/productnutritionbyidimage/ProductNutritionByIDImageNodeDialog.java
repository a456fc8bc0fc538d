/*
 * Builds the node's single "Options" tab, with a text field for the product id and a combo box of
 * response mappers, and moves values between those widgets and a private settings object. Loading
 * copies the stored settings into that object and then into the widgets. Saving reads the widgets
 * back into the object, validates it, and only then writes it out. The settings object is the
 * go-between in both directions.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionbyidimage;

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

class ProductNutritionByIDImageNodeDialog extends NodeDialogPane {

	/**
	 * Used only as a buffer between the widgets and the NodeSettings objects that the framework
	 * passes to the load and save methods.
	 */
	private final ProductNutritionByIDImageNodeSettings nodeSettings = new ProductNutritionByIDImageNodeSettings();

	private JTextField id;
	private JComboBox<ResponseMapper> resultFormat;

	ProductNutritionByIDImageNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out each row on a three-column grid: a right-aligned label, an empty label as a spacer,
	 * and an input with weightx 1, so only the input column takes extra width.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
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
		id = new JTextField(30);
		panel.add(id, c);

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
		// The combo lists the same MAPPERS array that the settings search by identifier, so a
		// selected item maps back to an identifier that can be stored.
		resultFormat = new JComboBox<>(ProductNutritionByIDImageNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());

		// Validation runs after both values are copied in and before writing, so a rejected state
		// throws InvalidSettingsException before anything is written to the framework's settings.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		// Selecting the mapper object looked up from the stored identifier keeps the combo in step
		// with the saved result format.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
