/*
 * Builds the Options tab of a KNIME node dialog for a cron check: an expression text field
 * switched on by a checkbox, plus a result format choice. The constructor lays out the panel and
 * wires the listeners. loadSettingsFrom fills the widgets from a CronCheckNodeSettings instance,
 * and saveSettingsTo copies them back, both through the shared nodeSettings field.
 * updateComponents keeps the text field's enabled state matched to the checkbox and has to run
 * after every change to the checkbox.
 */
package com.bratavan.nodes.runner.operation.croncheck;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class CronCheckNodeDialog extends NodeDialogPane {
	
	private final CronCheckNodeSettings nodeSettings = new CronCheckNodeSettings();
	
	private JTextField expression;
	
	private JCheckBox expressionEnabled;
	
	private JComboBox<ResponseMapper> resultFormat;
	
	CronCheckNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Rows use three columns: an east-anchored label, the checkbox or a blank spacer, and a
		// horizontally stretching input.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label = new LabelButton("Expression:");
		panel.add(label, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		expressionEnabled = new JCheckBox();
		// A click on the checkbox itself fires an action event, so the field's enabled state
		// follows it at once.
		expressionEnabled.addActionListener(e -> updateComponents());
		// A click on the label flips the checkbox in code. setSelected fires no action event, so
		// updateComponents must be called here explicitly.
		label.addActionListener(e -> {
			expressionEnabled.setSelected(!expressionEnabled.isSelected());
			updateComponents();
		});
		panel.add(expressionEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		expression = new JTextField(30);
		panel.add(expression, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The blank placeholder gives the Result Format row the same three columns as the
		// expression row.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(CronCheckNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);		
		c.gridy++;
		
		return panel;
	}
	
	private void updateComponents() {
		expression.setEnabled(expressionEnabled.isSelected());
	}	

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The text is saved even while the checkbox is off, so a typed expression survives
		// switching the option off and on.
		nodeSettings.expression(expression.getText());
		nodeSettings.expressionEnabled(expressionEnabled.isSelected());
		// Only the selected mapper's identifier is stored. Validation runs before writing, so if
		// it throws, nothing is saved.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		expression.setText(nodeSettings.expression());
		expressionEnabled.setSelected(nodeSettings.expressionEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// setSelected on the checkbox above fires no action event, so this call is what syncs the
		// field's enabled state with the loaded flag.
		updateComponents();
	}

}
