/*
 * Builds the Swing options tab that edits the node's settings: an endpoint text field with a
 * checkbox that enables it, and a combo box of response mappers. Loading copies the stored
 * settings into a private settings object and then into the widgets. Saving copies the widgets
 * back, validates, and only then writes the settings. updateComponents keeps the text field
 * enabled only while the checkbox is ticked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquepageloads;

import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "GetUniquePageLoads" Node.
 */
class GetUniquePageLoadsNodeDialog extends NodeDialogPane {
	
	/**
	 * Buffers values between the widgets and the stored settings, so the dialog reuses the
	 * settings class's keys, defaults and validation.
	 */
	private final GetUniquePageLoadsNodeSettings nodeSettings;

	private JTextField endpoint;
	private JCheckBox endpointEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
	GetUniquePageLoadsNodeDialog() {

		nodeSettings = new GetUniquePageLoadsNodeSettings();
		
		addTab("Options", createOptionsPanel());

	}
	
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Row 0 has three columns: the label, the checkbox, and a text field that takes all spare
		// width through weightx 1.0.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton endpointLabel = new LabelButton("Endpoint:");
		panel.add(endpointLabel, c);

		c.gridx ++;
		c.anchor = GridBagConstraints.WEST;
		endpointEnabled = new JCheckBox();
		endpointEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox by hand and then refreshes the field.
		// setSelected fires no action event, so the checkbox's own listener would not run.
		endpointLabel.addActionListener(e -> {
			endpointEnabled.setSelected(!endpointEnabled.isSelected());
			updateComponents();
		});
		panel.add(endpointEnabled, c);
		
		c.gridx ++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		endpoint = new JTextField(30);
		panel.add(endpoint, c);
		
		c.gridy ++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        
        c.gridx ++;
        c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column so that the combo box lines up under the
		// endpoint field.
		panel.add(new JLabel(""), c);
		
        c.gridx ++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box holds the mapper objects themselves, and saveSettingsTo casts the
		// selection back to ResponseMapper to read its identifier.
		resultFormat = new JComboBox<>(GetUniquePageLoadsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

		panel.add(resultFormat, c);

		c.gridy ++;
		
		return panel;
	}
	
	private void updateComponents() {
		endpoint.setEnabled(endpointEnabled.isSelected());
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		
		nodeSettings.endpoint(endpoint.getText());
		nodeSettings.endpointEnabled(endpointEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so an invalid state throws and no settings
		// are saved.
		nodeSettings.validateSettings();
		
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);
		
		endpoint.setText(nodeSettings.endpoint());
		endpointEnabled.setSelected(nodeSettings.endpointEnabled());
		// Selects the mapper whose identifier matches the stored one. If none matches,
		// getResponseMapper throws NoSuchElementException here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// setSelected above fires no action event, so the text field's enabled state is refreshed
		// explicitly.
		updateComponents();
	}

}
