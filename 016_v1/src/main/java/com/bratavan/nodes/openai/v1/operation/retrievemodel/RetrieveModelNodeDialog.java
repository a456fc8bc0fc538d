/*
 * Builds the node's single settings tab, with a text field for the model and a combo box of
 * response mappers, and moves values between these widgets and a RetrieveModelNodeSettings copy.
 * loadSettingsFrom fills the copy from stored settings and then pushes it into the widgets.
 * saveSettingsTo reads the widgets back into the copy, validates it and only then writes it out,
 * so an empty model blocks saving the dialog.
 */
package com.bratavan.nodes.openai.v1.operation.retrievemodel;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

// This is the definition of the node dialog. It implements a swing UI with a single options tab.
class RetrieveModelNodeDialog extends NodeDialogPane {
	
	/**
	 * The dialog's own settings object, separate from the node model's instance; the two exchange
	 * values only through the NodeSettings objects passed in.
	 */
	private final RetrieveModelNodeSettings nodeSettings = new RetrieveModelNodeSettings();
	private JTextField model;
	private JComboBox<ResponseMapper> resultFormat;
	

	RetrieveModelNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}
		
	@SuppressWarnings({"serial" })
	private Component createOptionsPanel() {		
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				
		// add all components to the options panel
		final GridBagConstraints c = new GridBagConstraints();
		// Each row has three cells: a label anchored right in column 0, an empty spacer label in
		// column 1, and the input in column 2, which alone gets weightx 1 and so takes all extra
		// width.
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label = new LabelButton("Model:");
		panel.add(label, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		model = new JTextField(30);
		panel.add(model, c);
		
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
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(RetrieveModelNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}

	private void updateComponents() {
		// TODO: Enable / Disable individual UI components depending on the value of another component
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.model(model.getText());
		
		// The combo box is built from a non-empty array and starts with its first entry selected,
		// so the cast item is a mapper; only its identifier string is kept in the settings.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
				
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		model.setText(nodeSettings.model());
		// getResponseMapper returns the very instance held in MAPPERS, so the combo box finds it
		// among its items; when no mapper carries the stored identifier it throws
		// NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
