/*
 * Builds a one-tab Swing dialog for listing admin API keys: three optional query inputs (an after
 * text field, an order combo and a limit spinner) plus a result-format combo. Each optional input
 * has a checkbox; clicking the checkbox or its label button calls updateComponents, which enables
 * the input only while its box is ticked. Loading copies AdminApiKeysListNodeSettings into the
 * components and then syncs the enabled states. Saving copies every value and flag back, validates
 * and serializes, so a disabled input keeps its value for later.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeyslist;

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

/**
 * <code>NodeDialog</code> for the "AdminApiKeysList" Node.
 */
class AdminApiKeysListNodeDialog extends NodeDialogPane {
	
	/**
	 * Staging copy of the settings for this dialog only; the model sees these values only after
	 * they are serialized.
	 */
	private final AdminApiKeysListNodeSettings nodeSettings = new AdminApiKeysListNodeSettings();
	
	/**
	 * Each optional input pairs with a checkbox whose state is saved as its enabled flag and
	 * decides whether the model sends that parameter.
	 */
	private JTextField after;
	
	private JCheckBox afterEnabled;

	private JComboBox<String> order;
	
	private JCheckBox orderEnabled;
	
	private JSpinner limit;
	
	private JCheckBox limitEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	
	/**
	 * New pane for configuring AdminApiKeysList node
	 */
	AdminApiKeysListNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill   = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton afterLabel = new LabelButton("After:");		
		panel.add(afterLabel, c);
		
		c.gridx++;	
		c.anchor = GridBagConstraints.WEST;
		
		// Ticking the box by hand fires an action event, which re-runs updateComponents to enable
		// or disable the field.
		afterEnabled =  new JCheckBox();
		afterEnabled.addActionListener(e -> updateComponents());
		// The label doubles as a toggle; setSelected fires no action event, so updateComponents
		// must be called explicitly here.
		afterLabel.addActionListener(e->{				
			afterEnabled.setSelected(!afterEnabled.isSelected());			
			updateComponents();
		});
		
		panel.add(afterEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill   = GridBagConstraints.HORIZONTAL;		
		after = new JTextField(30);
		panel.add(after, c);
		
		
		c.gridy++;
		c.gridx = 0;		
		c.weightx = 0;
		c.fill   = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton orderLabel = new LabelButton("Order:");		
		panel.add(orderLabel, c);
		
		c.gridx++;	
		c.anchor = GridBagConstraints.WEST;
		
		orderEnabled =  new JCheckBox();
		orderEnabled.addActionListener(e -> updateComponents());
		orderLabel.addActionListener(e->{				
			orderEnabled.setSelected(!orderEnabled.isSelected());			
			updateComponents();
		});
		
		panel.add(orderEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill   = GridBagConstraints.HORIZONTAL;		
		// Choices come from ORDER_VALUES; the combo is not editable, so only those strings can be
		// picked.
		order = new JComboBox<String>(AdminApiKeysListNodeSettings.ORDER_VALUES);		
		panel.add(order, c);
		
		
		c.gridy++;
		c.gridx = 0;		
		c.weightx = 0;
		c.fill   = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton limitLabel = new LabelButton("Limit:");		
		panel.add(limitLabel, c);
		
		c.gridx++;	
		c.anchor = GridBagConstraints.WEST;
		
		limitEnabled =  new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e->{				
			limitEnabled.setSelected(!limitEnabled.isSelected());			
			updateComponents();
		});
		
		panel.add(limitEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill   = GridBagConstraints.HORIZONTAL;		
		// Spinner bounds and start value come from the settings constants with a step of 1, so
		// typed or spun values stay within the limit range.
		limit = new JSpinner(new SpinnerNumberModel(AdminApiKeysListNodeSettings.LIMIT_DEFAULT_VALUE,
				AdminApiKeysListNodeSettings.LIMIT_MINIMUM_VALUE,
				AdminApiKeysListNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);		
		
		
		c.gridy++;
		c.gridx = 0;		
		c.weightx = 0;
		c.fill   = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		panel.add(new LabelButton("Result Format:"), c);
		
		c.gridx++;	
		c.anchor = GridBagConstraints.WEST;
		// The empty label stands where the checkbox goes in other rows, keeping the combo in the
		// third column.
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill   = GridBagConstraints.HORIZONTAL;		
		resultFormat = new JComboBox<ResponseMapper>(AdminApiKeysListNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());		
		panel.add(resultFormat, c);
		
		
		c.gridy++;
		
		return panel;
	}
	
	
	/**
	 * Enabled state follows only the checkboxes; it must run after loading, because setting
	 * checkbox state programmatically does not trigger the listeners.
	 */
	private void updateComponents() {

		after.setEnabled(afterEnabled.isSelected());

		order.setEnabled(orderEnabled.isSelected());

		limit.setEnabled(limitEnabled.isSelected());

	}


	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Values are stored even when their checkbox is off; the flags saved next to them decide
		// whether the model uses them.
		nodeSettings.after(after.getText());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		nodeSettings.order((String) order.getSelectedItem());
		nodeSettings.orderEnabled(orderEnabled.isSelected());
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before serialization, so a failure raises InvalidSettingsException and
		// nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}


	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		after.setText(nodeSettings.after());
		afterEnabled.setSelected(nodeSettings.afterEnabled());
		// For a non-editable combo, a stored string not in ORDER_VALUES leaves the current
		// selection unchanged.
		order.setSelectedItem(nodeSettings.order());
		orderEnabled.setSelected(nodeSettings.orderEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		// Throws NoSuchElementException if the stored format identifier matches no entry in
		// MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Brings the enabled states in line with the checkbox values just loaded.
		updateComponents();
	}

}
