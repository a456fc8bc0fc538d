/*
 * Builds the single "Options" tab that edits the webhook listing settings and copies them to and
 * from a GetWebhooksNodeSettings instance. Type and sort each get a label, a checkbox and a combo
 * box. The checkbox decides whether the value is used, and updateComponents greys out the combo
 * box while it is off. The result format row picks one of the settings' response mappers.
 * loadSettingsFrom fills the widgets from stored settings, and saveSettingsTo reads them back,
 * validates them and writes them.
 */
package com.bratavan.nodes.brevo.v3.operation.getwebhooks;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetWebhooksNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy reused by load and save; while the dialog is open the widgets, not this object,
	 * hold the current state.
	 */
	private final GetWebhooksNodeSettings nodeSettings;

	private JComboBox<String> type;
	private JCheckBox typeEnabled;

	private JComboBox<String> sort;
	private JCheckBox sortEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	GetWebhooksNodeDialog() {
		nodeSettings = new GetWebhooksNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		var constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);

		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		// Each row is column 0 label, column 1 checkbox, column 2 combo box; only column 2 takes
		// extra width (weightx 1.0) and stretches horizontally.
		var typeLabel = new LabelButton("Type:");
		panel.add(typeLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		typeEnabled = new JCheckBox();
		typeEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so
		// updateComponents must be called here or the combo box's enabled state would lag behind
		// the checkbox.
		typeLabel.addActionListener(e -> {
			typeEnabled.setSelected(!typeEnabled.isSelected());
			updateComponents();
		});
		panel.add(typeEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The chosen value is kept and saved even while the checkbox is off; the model only sends
		// it when the enabled flag is set.
		type = new JComboBox<>(GetWebhooksNodeSettings.TYPE_VALUES);
		panel.add(type, constraints);

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		var sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> updateComponents());
		sortLabel.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, constraints);
		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		sort = new JComboBox<>(GetWebhooksNodeSettings.SORT_VALUES);
		panel.add(sort, constraints);

		// Result Format
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// An empty placeholder fills column 1 so the result format combo box lines up under the
		// other combo boxes.
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetWebhooksNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);

		constraints.gridy++;

		return panel;
	}

	private void updateComponents() {
		type.setEnabled(typeEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Values are read from the widgets, so edits not yet stored are captured. Validation runs
		// before writing, so an empty result format throws and nothing is stored.
		nodeSettings.type((String) type.getSelectedItem());
		nodeSettings.typeEnabled(typeEnabled.isSelected());
		nodeSettings.sort((String) sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// The combo box is not editable, so a stored string that is not in TYPE_VALUES leaves the
		// current selection unchanged.
		type.setSelectedItem(nodeSettings.type());
		typeEnabled.setSelected(nodeSettings.typeEnabled());
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed after loading because the setSelected calls above fire no ActionEvent, so the
		// combo boxes would otherwise keep their old enabled state.
		updateComponents();
	}

}
