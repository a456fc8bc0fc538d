/*
 * Builds the Swing options tab for the list-files node and copies values between its widgets and a
 * ListFilesNodeSettings instance. Purpose, limit, order and after each take one grid row of label,
 * enable checkbox and input. updateComponents enables each input only while its checkbox is
 * ticked. loadSettingsFrom fills the widgets from stored settings, and saveSettingsTo reads them
 * back, validates them, then writes them, so nodeSettings is a scratch copy shared by the two.
 */
package com.bratavan.nodes.openai.v1.operation.listfiles;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

@SuppressWarnings({ "javadoc", "serial" })
class ListFilesNodeDialog extends NodeDialogPane {

	// Both load and save overwrite every value in this holder, so nothing left from an earlier
	// call carries over.
	private final ListFilesNodeSettings nodeSettings = new ListFilesNodeSettings();

	private JTextField purpose;

	private JCheckBox purposeEnabled;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JComboBox<String> order;

	private JCheckBox orderEnabled;

	private JTextField after;

	private JCheckBox afterEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	ListFilesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is changed for every cell, so each row resets gridx, weightx,
		// fill and anchor before placing its label.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton purposeLabel = new LabelButton("Purpose:");
		panel.add(purposeLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		purposeEnabled = new JCheckBox();
		purposeEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox; setSelected fires no action event, so
		// updateComponents is called here directly.
		purposeLabel.addActionListener(e -> {
			purposeEnabled.setSelected(!purposeEnabled.isSelected());
			updateComponents();
		});
		panel.add(purposeEnabled, c);

		c.gridx++;
		// Only the input column takes extra width and stretches horizontally; the label and
		// checkbox columns keep their preferred size.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		purpose = new JTextField(30);
		panel.add(purpose, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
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
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The bounds from the settings class are null, which SpinnerNumberModel treats as no
		// minimum or maximum; the step is 1 and the start value is the settings default of 10000.
		limit = new JSpinner(new SpinnerNumberModel(ListFilesNodeSettings.LIMIT_DEFAULT_VALUE,
				ListFilesNodeSettings.LIMIT_MINIMUM_VALUE, ListFilesNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton orderLabel = new LabelButton("Order:");
		panel.add(orderLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		orderEnabled = new JCheckBox();
		orderEnabled.addActionListener(e -> updateComponents());
		orderLabel.addActionListener(e -> {
			orderEnabled.setSelected(!orderEnabled.isSelected());
			updateComponents();
		});
		panel.add(orderEnabled, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers only the two values in ORDER_VALUES, "asc" and "desc".
		order = new JComboBox<>(ListFilesNodeSettings.ORDER_VALUES);
		panel.add(order, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton afterLabel = new LabelButton("After:");
		panel.add(afterLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		afterEnabled = new JCheckBox();
		afterEnabled.addActionListener(e -> updateComponents());
		afterLabel.addActionListener(e -> {
			afterEnabled.setSelected(!afterEnabled.isSelected());
			updateComponents();
		});
		panel.add(afterEnabled, c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		after = new JTextField(30);
		panel.add(after, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder in the checkbox column keeps the result-format box aligned with the
		// inputs above; this row has no enable toggle.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(ListFilesNodeSettings.MAPPERS);
		// Draws each ResponseMapper entry through the shared renderer rather than with the default
		// toString text.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	// Disables an input whose checkbox is off without clearing it, so its value is kept and still
	// saved, together with an enabled flag of false.
	private void updateComponents() {
		purpose.setEnabled(purposeEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		after.setEnabled(afterEnabled.isSelected());
	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.purpose(purpose.getText());
		nodeSettings.purposeEnabled(purposeEnabled.isSelected());
		// The spinner model was built with Integer values, so the cast unboxes directly.
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.order((String) order.getSelectedItem());
		nodeSettings.orderEnabled(orderEnabled.isSelected());
		nodeSettings.after(after.getText());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		// Only the mapper's identifier is stored; getResponseMapper turns it back into the mapper
		// object when loading.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so on failure the InvalidSettingsException
		// propagates and the passed settings stay unchanged.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		purpose.setText(nodeSettings.purpose());
		purposeEnabled.setSelected(nodeSettings.purposeEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		// Because this combo box is not editable, a stored order that is neither "asc" nor "desc"
		// leaves the current selection unchanged.
		order.setSelectedItem(nodeSettings.order());
		orderEnabled.setSelected(nodeSettings.orderEnabled());
		after.setText(nodeSettings.after());
		afterEnabled.setSelected(nodeSettings.afterEnabled());
		// Throws NoSuchElementException if the stored identifier matches no mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected fires no action event, so otherwise the inputs' enabled state
		// would not follow the loaded flags.
		updateComponents();
	}

}
