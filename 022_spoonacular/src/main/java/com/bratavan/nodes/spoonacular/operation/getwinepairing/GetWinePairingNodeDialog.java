/*
 * Builds a one-tab Swing form for the wine pairing request's food text, an optional maximum price
 * and a result format, and copies values between that form and a settings object. On save, the
 * widget values go into the dialog's own settings instance, are validated, and only then are
 * written out. On load, the stored settings are read into that instance and pushed back into the
 * widgets. The price checkbox, or a click on the price label, decides whether the price field can
 * be edited.
 */
package com.bratavan.nodes.spoonacular.operation.getwinepairing;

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

class GetWinePairingNodeDialog extends NodeDialogPane {

	/**
	 * Staging object used by both save and load. It is a different instance from the model's, so
	 * values reach the model only through the NodeSettings written in saveSettingsTo.
	 */
	private final GetWinePairingNodeSettings nodeSettings = new GetWinePairingNodeSettings();

	private JTextField food;
	private JTextField maxPrice;
	private JCheckBox maxPriceEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	GetWinePairingNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three rows on a three-column GridBag grid: a right-aligned label in column 0, a
	 * checkbox or empty placeholder in column 1, and the input in column 2, which alone gets
	 * weightx 1 and stretches. The single constraints object c is reused, so each row resets
	 * gridx, weightx, fill and anchor before adding.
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
		final LabelButton foodLabel = new LabelButton("Food:");
		panel.add(foodLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder fills column 1 so the text field lines up with the price row's input,
		// which sits after the checkbox.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		food = new JTextField(30);
		panel.add(food, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton maxPriceLabel = new LabelButton("Max Price:");
		panel.add(maxPriceLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		maxPriceEnabled = new JCheckBox();
		maxPriceEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox by hand. setSelected fires no ActionEvent, so
		// updateComponents has to be called here as well.
		maxPriceLabel.addActionListener(e -> {
			maxPriceEnabled.setSelected(!maxPriceEnabled.isSelected());
			updateComponents();
		});
		panel.add(maxPriceEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		maxPrice = new JTextField(30);
		panel.add(maxPrice, c);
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
		// The choices are the shared MAPPERS array, and the custom renderer draws each mapper
		// entry.
		resultFormat = new JComboBox<>(GetWinePairingNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Only toggles editability. The price text is kept and still saved when the box is clear.
	 */
	private void updateComponents() {
		maxPrice.setEnabled(maxPriceEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Validation runs only after every field is copied. An empty food field therefore throws
		// InvalidSettingsException before anything is written to settings.
		nodeSettings.food(food.getText());
		nodeSettings.maxPrice(maxPrice.getText());
		nodeSettings.maxPriceEnabled(maxPriceEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Missing keys fall back to defaults. updateComponents runs last so the price field's
		// enabled state matches the restored checkbox.
		nodeSettings.loadSettingsFrom(settings);
		food.setText(nodeSettings.food());
		maxPrice.setText(nodeSettings.maxPrice());
		maxPriceEnabled.setSelected(nodeSettings.maxPriceEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
